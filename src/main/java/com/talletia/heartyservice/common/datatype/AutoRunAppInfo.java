/*
 * Parcelable record of a package, a list of its component names and an int enable value.
 * writeToParcel and the Parcel constructor move these three fields in the same fixed order:
 * string, typed list, int.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AutoRunAppInfo implements Parcelable {
	public String packageName;
	public List<ComponentName> compNames;
	public int enable;

	public AutoRunAppInfo() {

	}

	public AutoRunAppInfo(Parcel source) {
		this.packageName = source.readString();
		// A new list is created first because readTypedList fills the list it is given. This read
		// must stay between the string and the int to match writeToParcel.
		this.compNames = new ArrayList<ComponentName>();
		source.readTypedList(this.compNames, ComponentName.CREATOR);
		this.enable = source.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.packageName);
		// The typed list is written with ComponentName's own parceling, so it is read back with
		// ComponentName.CREATOR.
		dest.writeTypedList(this.compNames);
		dest.writeInt(this.enable);
	}

	public int describeContents() {
		return 0;
	}

	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("AutoRunAppInfo [packageName=").append(this.packageName)
				.append(", compName=[");
		// Joins the components with ", " except after the last one. compNames must be set before
		// this runs, because the no-argument constructor leaves it null.
		for (int i = 0; i < this.compNames.size(); i++) {
			ret.append(this.compNames.get(i));
			if (i < this.compNames.size() - 1) {
				ret.append(", ");
			}
		}
		ret.append("], enable=").append(this.enable).append("]");

		return ret.toString();
	}

	public static final Parcelable.Creator<AutoRunAppInfo> CREATOR = new AutoRunAppInfoCreator();
}
