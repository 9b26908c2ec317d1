/*
 * The same empty Parcelable shape: no fields, nothing written and nothing read, and CREATOR builds
 * a fresh object per parcel. New fields must be read in the order they are written.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A number the user looked up; the app only passes it on.
 */
public class Footmark implements Parcelable {
    public Footmark() {
    }

    protected Footmark(Parcel in) {
    }

    /**
     * 0 means no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<Footmark> CREATOR = new Parcelable.Creator<Footmark>() {
        public Footmark createFromParcel(Parcel in) {
            return new Footmark(in);
        }

        public Footmark[] newArray(int size) {
            return new Footmark[size];
        }
    };
}
