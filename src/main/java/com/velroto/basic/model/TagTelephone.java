/*
 * Records one tag that a user put on a phone number, with the chosen tag ID, any free text and an
 * upload state as an int. It can travel inside a Parcel: writeToParcel sends four values in a
 * fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which reads the
 * same values back in the same order.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TagTelephone implements Parcelable {
    private String number;          //电话号码
    private int    markTagId;       //标签ID
    private String markTag;         //标签填写的内容
    /**
     * Plain int that starts at 0; the parcel writes and reads it as an int, so any value the
     * caller stores survives the round trip.
     */
    private int    uploaded = 0;    //是否已经被上传到服务器

    public TagTelephone() {

    }

    /**
     * Public, unlike the Parcel constructors in the other models of this package, so outside code
     * can also build an instance straight from a Parcel positioned at one of these records.
     */
    public TagTelephone(Parcel in) {
        readFromParcel(in);
    }

    public int getMarkTagId() {
        return markTagId;
    }

    public void setMarkTagId(int markTagId) {
        this.markTagId = markTagId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMarkTag() {
        return markTag;
    }

    public void setMarkTag(String markTag) {
        this.markTag = markTag;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(number);
        out.writeInt(markTagId);
        out.writeString(markTag);
        out.writeInt(uploaded);
    }

    /**
     * Reads the four values in the order writeToParcel wrote them; any change to one method needs
     * the same change in the other.
     */
    private void readFromParcel(Parcel in) {
        number = in.readString();
        markTagId = in.readInt();
        markTag = in.readString();
        uploaded = in.readInt();
    }
    
    @Override
    public String toString() {
        return "TagTelephone [number=" + number + ", markTagId=" + markTagId
                + ", markTag=" + markTag + ", uploaded=" + uploaded + "]";
    }

    /**
     * Looked up by name when unparceling, so it must stay public static and named CREATOR.
     */
    public static final Parcelable.Creator<TagTelephone> CREATOR = new Parcelable.Creator<TagTelephone>(){
        public TagTelephone createFromParcel(Parcel in) {
            return new TagTelephone(in);
        }

        public TagTelephone[] newArray(int size) {
            return new TagTelephone[size];
        }
    };

}
