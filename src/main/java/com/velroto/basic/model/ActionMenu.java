/*
 * A Parcelable with no state: both the Parcel constructor and writeToParcel are empty, which keeps
 * the parcel format empty. Adding fields needs a matching write and read order.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action menu of a recognized number; the app only passes it on.
 */
public class ActionMenu implements Parcelable {
    public ActionMenu() {
    }

    protected ActionMenu(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * CREATOR rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ActionMenu> CREATOR = new Parcelable.Creator<ActionMenu>() {
        public ActionMenu createFromParcel(Parcel in) {
            return new ActionMenu(in);
        }

        public ActionMenu[] newArray(int size) {
            return new ActionMenu[size];
        }
    };
}
