/*
 * An empty Parcelable: no state is written or read, and CREATOR turns any parcel entry into a
 * default object. Add fields to writeToParcel and the Parcel constructor in the same order.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A quick service of a recognized number; the app only passes it on.
 */
public class QuickService implements Parcelable {
    public QuickService() {
    }

    protected QuickService(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * createFromParcel just delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<QuickService> CREATOR = new Parcelable.Creator<QuickService>() {
        public QuickService createFromParcel(Parcel in) {
            return new QuickService(in);
        }

        public QuickService[] newArray(int size) {
            return new QuickService[size];
        }
    };
}
