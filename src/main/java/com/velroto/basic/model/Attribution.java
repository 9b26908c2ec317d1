/*
 * Holds three strings for where a number belongs and moves them across processes as a Parcelable.
 * The Parcel constructor reads the fields in the exact order writeToParcel writes them: province,
 * then city, then operator. Any added field must take the same position in both.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a number belongs: province, city and operator.
 */
public class Attribution implements Parcelable {
    private String provinceName;
    private String cityName;
    private String operatorName;

    public Attribution() {
    }

    /**
     * Each readString matches one writeString in writeToParcel, and a null field is written and
     * read back as null.
     */
    protected Attribution(Parcel in) {
        provinceName = in.readString();
        cityName = in.readString();
        operatorName = in.readString();
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(provinceName);
        out.writeString(cityName);
        out.writeString(operatorName);
    }

    @Override
    public String toString() {
        return "Attribution [provinceName=" + provinceName + ", cityName=" + cityName + ", operatorName=" + operatorName + "]";
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Attribution> CREATOR = new Parcelable.Creator<Attribution>() {
        public Attribution createFromParcel(Parcel in) {
            return new Attribution(in);
        }

        public Attribution[] newArray(int size) {
            return new Attribution[size];
        }
    };
}
