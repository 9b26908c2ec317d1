/*
 * Holds one phone number entry: its digits, a description, a source link, a numeric type, a sort
 * rank and a flag string. It can travel inside a Parcel on its own, and it is also nested inside a
 * larger record through writeParcelable and writeList. writeToParcel sends six fields in a fixed
 * order, and CREATOR rebuilds an instance through the Parcel constructor and readFromParcel, which
 * read them back in that same order.
 */
package com.velroto.basic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TelephoneNum implements Parcelable {
    private String id;
    private String telDesc;                          //号码描述
    private String telNum;                           //电话号码
    private String telSource;                        //电话号码的URL
    private int    telType;                          //电话号码类型 手机 0, 固定电话的分机 1, 固定电话的总机 2, 400 电话 4
                                                     //0	手机
                                                     // 1  分机
                                                     // 2  固定电话
                                                     // 3  未知
                                                     // 4  400
    private int    telRanking;                       //电话号码排序
    /**
     * Free-form string sent in the parcel after the two int fields.
     */
    private String telFlag;
    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    
    public String getTelDesc() {
        return telDesc;
    }

    public void setTelDesc(String telDesc) {
        this.telDesc = telDesc;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getTelSource() {
        return telSource;
    }

    public void setTelSource(String telSource) {
        this.telSource = telSource;
    }

    public int getTelType() {
        return telType;
    }

    public void setTelType(int telType) {
        this.telType = telType;
    }

    public int getTelRanking() {
        return telRanking;
    }

    public void setTelRanking(int telRanking) {
        this.telRanking = telRanking;
    }
    
    public String getTelFlag() {
        return telFlag;
    }
    
    public void setTelFlag(String telFlag) {
        this.telFlag = telFlag;
    }
    
    /**
     * Leaves every String null and both ints at 0, so telType starts at the code that the type
     * comments give for mobile numbers.
     */
    public TelephoneNum() {

    }
    
    @Override
    public String toString() {
        // Debug text listing every field but the ID.
        return "TelephoneNum [telDesc=" + telDesc + ", telNum=" + telNum
                + ", telSource=" + telSource + ", telType=" + telType
                + ", telRanking=" + telRanking + ", telFlag=" + telFlag + "]";
    }

    /**
     * Protected, so it is reached through CREATOR or a subclass; it fills the fields with
     * readFromParcel.
     */
    protected TelephoneNum(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(telDesc);
        out.writeString(telNum);
        out.writeString(telSource);
        out.writeInt(telType);
        out.writeInt(telRanking);
        out.writeString(telFlag);
    }

    /**
     * Protected rather than private, so a subclass can call it or override it; any override must
     * still read the six values in the order writeToParcel writes them.
     */
    protected void readFromParcel(Parcel in) {
        telDesc = in.readString();
        telNum = in.readString();
        telSource = in.readString();
        telType = in.readInt();
        telRanking = in.readInt();
        telFlag = in.readString();
    }
    
    /**
     * The parent record needs this field when it rebuilds nested numbers with readParcelable or
     * readArrayList, so it must stay public static and named CREATOR.
     */
    public static final Creator<TelephoneNum> CREATOR = new Parcelable.Creator<TelephoneNum>() {
        public TelephoneNum createFromParcel(Parcel in) {
            return new TelephoneNum(in);
        }
        
        public TelephoneNum[] newArray(int size) {
            return new TelephoneNum[size];
        }
    };
}
