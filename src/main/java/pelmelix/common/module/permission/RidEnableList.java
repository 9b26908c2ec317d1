/*
 * Holds one enabled flag per permission request ID and carries it across a Parcel as a length
 * followed by one int per flag, 1 for true. Reads, copies and comparisons go over the whole array,
 * while set writes straight into it.
 */
package pelmelix.common.module.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class RidEnableList implements Parcelable {
	public static final Parcelable.Creator<RidEnableList> CREATOR = new Parcelable.Creator<RidEnableList>() {
		public RidEnableList createRidEnableList(Parcel source) {
			return new RidEnableList(source);
		}

		public RidEnableList[] newRidEnableListArray(int size) {
			return new RidEnableList[size];
		}

		@Override
		public RidEnableList createFromParcel(Parcel source) {
			return createRidEnableList(source);
		}

		@Override
		public RidEnableList[] newArray(int size) {
			return newRidEnableListArray(size);
		}
	};

	public boolean[] mEnables;

	/**
	 * Allocates PermissionRequestIDs.getCount() slots and fills the first len from the parcel;
	 * slots past len stay false.
	 */
	private RidEnableList(Parcel source) {
		int len = source.readInt();
		mEnables = new boolean[PermissionRequestIDs.getCount()];

		for (int i = 0; i < len; i++) {
			mEnables[i] = (source.readInt() != 0);
		}
	}

	public RidEnableList(boolean[] enables) {
		// Keeps the given array itself, so later changes made by the caller show through.
		mEnables = enables;
	}

	public RidEnableList deepClone() {
		boolean[] dupEnables = new boolean[mEnables.length];
		System.arraycopy(mEnables, 0, dupEnables, 0, mEnables.length);

		return new RidEnableList(dupEnables);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof RidEnableList))
			return false;

		RidEnableList rEnableList = (RidEnableList) o;

		for (int i = 0; i < mEnables.length; i++) {
			if (mEnables[i] != rEnableList.mEnables[i]) {
				return false;
			}
		}

		return true;
	}

	public boolean get(int rid) {
		// IDs outside the array read as false instead of throwing.
		return (rid >= 0 && rid < mEnables.length) ? mEnables[rid] : false;
	}

	@Override
	public int hashCode() {
		int hash = 0;

		for (int i = 0; i < mEnables.length; i++) {
			// Each flag is shifted in as one bit, so {true,false,true} hashes to 5; only the last
			// 32 flags affect the result.
			hash = (hash << 1) | (mEnables[i] ? 1 : 0);
		}

		return hash;
	}

	public boolean isAnyRidEnable() {
		boolean hasEnabled = false;

		for (boolean enable : mEnables) {
			if (enable) {
				hasEnabled = true;
				break;
			}
		}

		return hasEnabled;
	}

	public void set(int rid, boolean enable) {
		// No bounds check here: an ID outside the array throws ArrayIndexOutOfBoundsException.
		mEnables[rid] = enable;
	}

	public boolean[] values() {
		boolean[] retValues = new boolean[mEnables.length];
		System.arraycopy(mEnables, 0, retValues, 0, mEnables.length);

		return retValues;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mEnables.length);

		for (int i = 0; i < mEnables.length; i++) {
			dest.writeInt(mEnables[i] ? 1 : 0);
		}
	}
}
