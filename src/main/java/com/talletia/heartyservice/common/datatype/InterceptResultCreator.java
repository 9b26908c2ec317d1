/*
 * Rebuilds InterceptResult objects by passing the Parcel to that class's Parcel constructor, and
 * allocates InterceptResult arrays of the requested size.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class InterceptResultCreator implements Parcelable.Creator
{

    @Override
    public InterceptResult createFromParcel(Parcel source)
    {
        return new InterceptResult(source);
    }

    @Override
    public InterceptResult[] newArray(int size)
    {
        return new InterceptResult[size];
    }

}
