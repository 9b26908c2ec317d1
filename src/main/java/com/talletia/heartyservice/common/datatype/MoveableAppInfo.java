/*
 * Parcelable value object with four public fields. writeToParcel and the Parcel constructor must
 * use the same order (string, int, string, long) for a round trip to restore every field.
 */
package com.talletia.heartyservice.common.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class MoveableAppInfo implements Parcelable
{
    public String packageName;
    public int moveFlags;
    public String versionName;
    public long storageSpace;

    /**
     * Android's unparceling looks up this static CREATOR field by name, and it delegates to the
     * Parcel constructor below.
     */
    public static final Parcelable.Creator CREATOR = new MoveableAppInfoCreator();

    public MoveableAppInfo()
    {
    }

    public MoveableAppInfo(Parcel source)
    {
        packageName = source.readString();
        moveFlags = source.readInt();
        versionName = source.readString();
        storageSpace = source.readLong();
    }

    @Override
    public int describeContents()
    {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(packageName);
        dest.writeInt(moveFlags);
        dest.writeString(versionName);
        dest.writeLong(storageSpace);
    }

    @Override
    public String toString()
    {
        return "MoveableAppInfo [packageName=" + packageName + ", moveFlags=" + moveFlags
                + ", versionName=" + versionName + ", storageSpace=" + storageSpace + "]";
    }
}
