/*
 * Carries no fields across a Parcel: writeToParcel is empty and the Parcel constructor reads
 * nothing, so CREATOR returns a default object. Fields added later must be written and read in one
 * order.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The engine's answer for an SMS sender; the app only passes it on.
 */
public class MessageNumberInfo implements Parcelable {
    public MessageNumberInfo() {
    }

    protected MessageNumberInfo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator<MessageNumberInfo> CREATOR = new Parcelable.Creator<MessageNumberInfo>() {
        public MessageNumberInfo createFromParcel(Parcel in) {
            return new MessageNumberInfo(in);
        }

        public MessageNumberInfo[] newArray(int size) {
            return new MessageNumberInfo[size];
        }
    };
}
