/*
 * Parcelable list item with an id, a title, a summary and an optional Bundle of extras; the id
 * starts as ID_UNDEFINED. writeToParcel and readFromParcel must keep the same field order: long
 * id, title and summary as char sequences, then the bundle. The nested CREATOR rebuilds items
 * through the package-private Parcel constructor.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CommonItem implements Parcelable {
	public static final long ID_UNDEFINED = -1L;
	public long id = -1L;
	public String title = null;
	public String summary = null;
	public Bundle extras = null;

	public CommonItem() {
	}

	public CommonItem(long id, String title, String summary) {
		this.id = id;
		this.title = title;
		this.summary = summary;
	}

	/**
	 * Package-private, so outside the package items are rebuilt only through CREATOR.
	 */
	CommonItem(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<CommonItem> CREATOR = new Parcelable.Creator<CommonItem>() {

		@Override
		public CommonItem createFromParcel(Parcel source) {
			return new CommonItem(source);
		}

		@Override
		public CommonItem[] newArray(int size) {
			return new CommonItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id
		dest.writeLong(id);
		// title
		TextUtils.writeToParcel(title, dest, flags);
		// summary
		TextUtils.writeToParcel(summary, dest, flags);
		// extras
		dest.writeBundle(extras);
	}

	public void readFromParcel(Parcel in) {
		// id
		id = in.readLong();
		// title
		CharSequence title = TextUtils.CHAR_SEQUENCE_CREATOR
				.createFromParcel(in);
		// The field is overwritten only when the read value is non-null, so on a newly built item
		// it stays null. toString keeps the characters and drops any spans.
		if (title != null) {
			this.title = title.toString();
		}
		// summary
		CharSequence summary = TextUtils.CHAR_SEQUENCE_CREATOR
				.createFromParcel(in);
		if (summary != null) {
			this.summary = summary.toString();
		}
		// extras
		extras = in.readBundle();
	}
}
