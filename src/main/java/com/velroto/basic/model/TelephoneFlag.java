/*
 * Carries one mark tally for a number and parcels it as int, string, int. The Parcel constructor
 * must read back in exactly that order. Getters and setters do no checks, so any count or id,
 * including negatives, passes through unchanged.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The marks a number has collected: the mark type, its name and how many users marked it.
 */
public class TelephoneFlag implements Parcelable {
    private int flagId;    //标记类型ID
    private String type;    //标记类型名称
    private int num;    //被标记次数

    public TelephoneFlag() {
    }

    /**
     * The order must match writeToParcel: flagId, type, num. A mismatch shifts every later read.
     */
    protected TelephoneFlag(Parcel in) {
        flagId = in.readInt();
        type = in.readString();
        num = in.readInt();
    }

    public int getFlagId() {
        return flagId;
    }

    public void setFlagId(int flagId) {
        this.flagId = flagId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(flagId);
        out.writeString(type);
        out.writeInt(num);
    }

    @Override
    public String toString() {
        // A debug text of all three fields; a null type prints as null.
        return "TelephoneFlag [flagId=" + flagId + ", type=" + type + ", num=" + num + "]";
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TelephoneFlag> CREATOR = new Parcelable.Creator<TelephoneFlag>() {
        public TelephoneFlag createFromParcel(Parcel in) {
            return new TelephoneFlag(in);
        }

        public TelephoneFlag[] newArray(int size) {
            return new TelephoneFlag[size];
        }
    };
}
