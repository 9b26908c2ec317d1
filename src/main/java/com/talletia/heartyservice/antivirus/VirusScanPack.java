/*
 * Parcelable wrapper that writes its list of scan results with Parcel.writeList and reports no
 * special contents.
 */
package com.talletia.heartyservice.antivirus;

import android.os.Parcel;
import android.os.Parcelable;

import com.talletia.heartyservice.common.datatype.VirusScanResult;

import java.util.List;

public class VirusScanPack implements Parcelable {
	List<VirusScanResult> scanList;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(scanList);
	}
}
