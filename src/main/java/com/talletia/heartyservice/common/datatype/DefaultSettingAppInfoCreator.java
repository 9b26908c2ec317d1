/*
 * Rebuilds DefaultSettingAppInfo objects from a Parcel by passing it to that class's Parcel
 * constructor, and allocates arrays of the requested size.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultSettingAppInfoCreator implements Parcelable.Creator
{

    @Override
    public DefaultSettingAppInfo createFromParcel(Parcel source)
    {
        return new DefaultSettingAppInfo(source);
    }

    @Override
    public DefaultSettingAppInfo[] newArray(int size)
    {
        return new DefaultSettingAppInfo[size];
    }

}
