/*
 * An empty Parcelable: writeToParcel writes nothing and the Parcel constructor reads nothing, so
 * an unparcelled instance is the same as a fresh one. Any field added later must be written and
 * read in the same order.
 */
package com.velroto.basic.cache.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An offline number file of an engine update; the app only passes it on.
 */
public class OfflineFileInfo implements Parcelable {
    public OfflineFileInfo() {
    }

    protected OfflineFileInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<OfflineFileInfo> CREATOR = new Parcelable.Creator<OfflineFileInfo>() {
        public OfflineFileInfo createFromParcel(Parcel in) {
            return new OfflineFileInfo(in);
        }

        public OfflineFileInfo[] newArray(int size) {
            return new OfflineFileInfo[size];
        }
    };
}
