/*
 * Holds a name, a size and two type codes, with setters to fill them and Parcelable support to
 * pass them between components. The parcel constructor reads the fields in the same order
 * writeToParcel writes them: name, size, fileType, scanType.
 */
package com.talletia.heartyservice.clear;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The part of a TrashInfo that the file-list screen needs, handed to it through the intent.
 */
public class SerializableTrashInfo implements Parcelable {
    private String name;
    private long size;
    private int fileType;
    private int scanType;

    public SerializableTrashInfo() {
    }

    /**
     * The read order must match writeToParcel exactly; if either side is reordered, bytes are read
     * into the wrong fields.
     */
    protected SerializableTrashInfo(Parcel in) {
        name = in.readString();
        size = in.readLong();
        fileType = in.readInt();
        scanType = in.readInt();
    }

    /**
     * CREATOR is the static field the Parcelable mechanism looks up to rebuild instances and
     * arrays.
     */
    public static final Creator<SerializableTrashInfo> CREATOR = new Creator<SerializableTrashInfo>() {
        @Override
        public SerializableTrashInfo createFromParcel(Parcel in) {
            return new SerializableTrashInfo(in);
        }

        @Override
        public SerializableTrashInfo[] newArray(int size) {
            return new SerializableTrashInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    @Override
    public int describeContents() {
        // Zero means none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeInt(fileType);
        dest.writeInt(scanType);
    }
}
