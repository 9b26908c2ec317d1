/*
 * A Parcelable with no fields: writeToParcel leaves the parcel untouched and the Parcel
 * constructor reads nothing, so both sides agree. A new field must be written and read at the same
 * position.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The engine's real-time status; the app only passes it on.
 */
public class RealTimeStatusEntity implements Parcelable {
    public RealTimeStatusEntity() {
    }

    protected RealTimeStatusEntity(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * Android finds this public static CREATOR field by name when unparcelling.
     */
    public static final Parcelable.Creator<RealTimeStatusEntity> CREATOR = new Parcelable.Creator<RealTimeStatusEntity>() {
        public RealTimeStatusEntity createFromParcel(Parcel in) {
            return new RealTimeStatusEntity(in);
        }

        public RealTimeStatusEntity[] newArray(int size) {
            return new RealTimeStatusEntity[size];
        }
    };
}
