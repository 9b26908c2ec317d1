package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A number handed to the engine for recognition in a batch; the app only passes it on.
 */
public class IdentifyItem implements Parcelable {
    public IdentifyItem() {
    }

    protected IdentifyItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<IdentifyItem> CREATOR = new Parcelable.Creator<IdentifyItem>() {
        public IdentifyItem createFromParcel(Parcel in) {
            return new IdentifyItem(in);
        }

        public IdentifyItem[] newArray(int size) {
            return new IdentifyItem[size];
        }
    };
}
