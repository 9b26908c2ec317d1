/*
 * A Parcelable without fields: it parcels to nothing and CREATOR returns a default instance.
 * Reading and writing stay matched until fields are added to both in one order.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A nearby service the engine ranks; the app only passes it on.
 */
public class NearbyRank implements Parcelable {
    public NearbyRank() {
    }

    protected NearbyRank(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<NearbyRank> CREATOR = new Parcelable.Creator<NearbyRank>() {
        public NearbyRank createFromParcel(Parcel in) {
            return new NearbyRank(in);
        }

        // newArray returns an array of nulls of the given size.
        public NearbyRank[] newArray(int size) {
            return new NearbyRank[size];
        }
    };
}
