/*
 * Holds the answer to an update check: a need-update flag and a list of offline file entries.
 * writeToParcel sends the flag as one byte and then the list, and the Parcel constructor, reached
 * through CREATOR, reads them back in that order. Reading always yields a list object, even when
 * no entries were written.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velroto.basic.cache.model.OfflineFileInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as one byte, 1 for true and 0 for false, and any byte other than 0
        // reads back as true.
        dest.writeByte(this.isNeedUpdate ? (byte) 1 : (byte) 0);
        dest.writeList(this.mOfflineFileInfoList);
    }

    /**
     * Declared below the Parcelable methods; it has no initial value, so it is false until it is
     * set or read from a parcel.
     */
    private boolean isNeedUpdate;

    /**
     * Setter and getter pass the caller's list itself, not a copy.
     */
    private List<OfflineFileInfo> mOfflineFileInfoList;

    public UpdateInfo() {
    }

    protected UpdateInfo(Parcel in) {
        this.isNeedUpdate = in.readByte() != 0;
        // readList appends into an existing list, so a fresh ArrayList is made first. As a result
        // the field is never null after unparceling, and entries come back as OfflineFileInfo
        // through that class's loader.
        this.mOfflineFileInfoList = new ArrayList<OfflineFileInfo>();
        in.readList(this.mOfflineFileInfoList, OfflineFileInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.isNeedUpdate = needUpdate;
    }

    public List<OfflineFileInfo> getmOfflineFileInfoList() {
        return this.mOfflineFileInfoList;
    }

    public void setmOfflineFileInfoList(List<OfflineFileInfo> mOfflineFileInfoList) {
        this.mOfflineFileInfoList = mOfflineFileInfoList;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "isNeedUpdate=" + isNeedUpdate +
                ", mOfflineFileInfoList=" + mOfflineFileInfoList +
                '}';
    }
}
