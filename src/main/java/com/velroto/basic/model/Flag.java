/*
 * Holds an int mark-type id and a text, parcelled as an int and then a string. The Parcel
 * constructor reads them in that same order, which any new field must keep.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mark the user puts on a number: the mark type id and its text.
 */
public class Flag implements Parcelable {
    private int id;    //标记类型ID
    private String name;    //标记内容

    public Flag() {
    }

    /**
     * readInt before readString mirrors writeInt before writeString; swapping either side misreads
     * the parcel.
     */
    protected Flag(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
    }

    @Override
    public String toString() {
        return "Flag [id=" + id + ", name=" + name + "]";
    }

    /**
     * Android finds this static CREATOR by name when unparcelling a Flag.
     */
    public static final Parcelable.Creator<Flag> CREATOR = new Parcelable.Creator<Flag>() {
        public Flag createFromParcel(Parcel in) {
            return new Flag(in);
        }

        public Flag[] newArray(int size) {
            return new Flag[size];
        }
    };
}
