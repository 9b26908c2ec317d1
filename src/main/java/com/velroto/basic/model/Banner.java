/*
 * A Parcelable without fields: an empty parcel is written and nothing is read back, so each
 * createFromParcel yields a default instance. New fields need matching writes and reads.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A banner of a recognized number; the app only passes it on.
 */
public class Banner implements Parcelable {
    public Banner() {
    }

    protected Banner(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * newArray only allocates; its slots start null.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
