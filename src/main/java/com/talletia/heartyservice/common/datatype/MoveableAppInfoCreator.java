/*
 * Rebuilds MoveableAppInfo by handing the Parcel to its Parcel constructor, and allocates
 * MoveableAppInfo arrays of the requested size.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class MoveableAppInfoCreator implements Parcelable.Creator
{

    @Override
    public MoveableAppInfo createFromParcel(Parcel source)
    {
        return new MoveableAppInfo(source);
    }

    @Override
    public MoveableAppInfo[] newArray(int size)
    {
        return new MoveableAppInfo[size];
    }
}
