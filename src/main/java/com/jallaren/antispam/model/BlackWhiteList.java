/*
 * Holds a black/white list entry, adding an operation type and a rule code to the fields inherited
 * from BaseModel, and flattens the whole entry to and from a Parcel.
 */
package com.jallaren.antispam.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BlackWhiteList extends BaseModel implements Parcelable
{
    /**
     * 黑名单白名单
     */
    private static final long serialVersionUID = 1L;

    /**
     * 操作类型
     */
    private int operateType;

    /**
     * 规则类型
     */
    private int rule;

    public int getOperateType()
    {
        return operateType;
    }

    public int getRule()
    {
        return rule;
    }

    public void setOperateType( int operateType )
    {
        this.operateType = operateType;
    }

    public void setRule( int rule )
    {
        this.rule = rule;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        // The write order must match the read order in CREATOR exactly: long id, int type, two
        // strings, then operateType and rule; reordering either side shifts every later field.
        dest.writeLong( _id );
        dest.writeInt( type );
        dest.writeString( name );
        dest.writeString( address );
        dest.writeInt( operateType );
        dest.writeInt( rule );
    }

    public static final Parcelable.Creator<BlackWhiteList> CREATOR = new Creator<BlackWhiteList>() {
        @Override
        public BlackWhiteList createFromParcel( Parcel source )
        {
            // Fields are assigned directly after the no-argument constructor, so no setters run
            // while unparceling.
            BlackWhiteList bwl = new BlackWhiteList();
            bwl._id = source.readLong();
            bwl.type = source.readInt();
            bwl.name = source.readString();
            bwl.address = source.readString();
            bwl.operateType = source.readInt();
            bwl.rule = source.readInt();
            return bwl;
        }

        @Override
        public BlackWhiteList[] newArray( int size )
        {
            return new BlackWhiteList[size];
        }
    };
}
