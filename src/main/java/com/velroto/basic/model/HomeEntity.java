/*
 * A Parcelable with no state: the Parcel constructor ignores its input because writeToParcel puts
 * nothing in, so the two stay in step. Keep them in step when adding fields.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The engine's home page data; the app only passes it on.
 */
public class HomeEntity implements Parcelable {
    public HomeEntity() {
    }

    protected HomeEntity(Parcel in) {
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<HomeEntity> CREATOR = new Parcelable.Creator<HomeEntity>() {
        public HomeEntity createFromParcel(Parcel in) {
            return new HomeEntity(in);
        }

        public HomeEntity[] newArray(int size) {
            return new HomeEntity[size];
        }
    };
}
