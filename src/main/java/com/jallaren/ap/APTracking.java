/*
 * Holds one tracking record (ids, package name, state, time, two int codes and a channel) and
 * carries it between Android components as a Parcel. writeToParcel and the creator's
 * createFromParcel handle the fields in the same order: status, trackingId, packageName, state,
 * trackTime, trackType, channel. getStatus and setStatus work on the trackType field, while
 * setTrackType and getTrackType work on the status field.
 */
package com.jallaren.ap;

import android.os.Parcel;
import android.os.Parcelable;

public class APTracking implements Parcelable {

    private String trackingId;

    private String packageName;

    private String state;

    private String trackTime;

    /**
     * Starts at -1 until setStatus runs; getStatus returns this field.
     */
    private int trackType = -1;

    /**
     * Set by setTrackType and returned by getTrackType; starts at 0.
     */
    private int status;

    private String channel = "a";

    public int getStatus() {
        return trackType;
    }

    public void setStatus(int status) {
        this.trackType = status;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackType(int status) {
        this.status = status;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setTrackTime(String trackTime) {
        this.trackTime = trackTime;
    }

    public String getTrackTime() {
        return trackTime;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getTrackType() {
        return status;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader below depends on this exact order, so any new field must go in at the same
        // position in both methods.
        dest.writeInt(status);
        dest.writeString(trackingId);
        dest.writeString(packageName);
        dest.writeString(state);
        dest.writeString(trackTime);
        dest.writeInt(trackType);
        dest.writeString(channel);
    }

    /**
     * Each instance builds its own creator; the static CREATOR takes the one from a throwaway
     * instance.
     */
    private final Creator<APTracking> creator = new Creator<APTracking>() {

        @Override
        public APTracking createFromParcel(Parcel in) {
            APTracking _status = new APTracking();
            _status.status = in.readInt();
            _status.trackingId = in.readString();
            _status.packageName = in.readString();
            _status.state = in.readString();
            _status.trackTime = in.readString();
            _status.trackType = in.readInt();
            _status.channel = in.readString();
            return _status;
        }

        @Override
        public APTracking[] newArray(int length) {
            return new APTracking[length];
        }

    };

    /**
     * The Parcel machinery looks up this public static field named CREATOR to rebuild instances.
     */
    public static final Creator<APTracking> CREATOR = new APTracking().creator;

}
