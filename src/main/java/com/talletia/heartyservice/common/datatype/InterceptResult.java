/*
 * Parcelable result of an interception, holding a type code, a phone number, an introduction text
 * and a subscription index that defaults to -1. writeToParcel and the Parcel constructor keep the
 * same order: an int, two strings, then an int.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拦截结果类
 */
public class InterceptResult implements Parcelable {

    public static final Parcelable.Creator CREATOR = new InterceptResultCreator();

    /** 类型 */
    public int type;

    /** 电话号码 */
    public String number;

    /** 介绍 */
    public String introduction;
    
    /** 卡对应主板Id */
    public int subscription = -1;

    public InterceptResult() {

    }

    public InterceptResult(Parcel in) {
        type = in.readInt();
        number = in.readString();
        introduction = in.readString();
        subscription = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(number);
        dest.writeString(introduction);
        dest.writeInt(subscription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "InterceptResult [type=" + type + ", number=" + number + ", introduction=" + introduction + ", subscription="+subscription+ "]";
    }

}
