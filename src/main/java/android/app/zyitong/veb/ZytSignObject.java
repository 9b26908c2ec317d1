/*
 * Carries the input for a signing call: a hash type code, a flag saying whether the data is
 * already hashed, and the data bytes. As an Android Parcelable it can be written to and rebuilt
 * from a Parcel. writeToParcel, the Parcel constructor and readFromParcel all use the same field
 * order (int, byte, byte array), so a change to one must be made in all three.
 */
package android.app.zyitong.veb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ZytSignObject implements Parcelable {

    private int hashType;

    private boolean isHashed;

    private byte[] dataBuffer;

    public ZytSignObject(){

    }

    public ZytSignObject(int hashType, boolean isHashed, byte[] dataBuffer) {
        this.hashType = hashType;
        this.isHashed = isHashed;
        this.dataBuffer = dataBuffer;
    }

    protected ZytSignObject(Parcel in) {
        hashType = in.readInt();
        isHashed = in.readByte() != 0;
        dataBuffer = in.createByteArray();
    }

    public int getHashType() {
        return hashType;
    }

    public void setHashType(int hashType) {
        this.hashType = hashType;
    }

    public boolean isHashed() {
        return isHashed;
    }

    public void setHashed(boolean hashed) {
        isHashed = hashed;
    }

    public byte[] getDataBuffer() {
        return dataBuffer;
    }

    public void setDataBuffer(byte[] dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    @Override
    public String toString() {
        return "ZytSignObject{" +
                "hashType=" + hashType +
                ", isHashed=" + isHashed +
                ", dataBuffer=" + Arrays.toString(dataBuffer) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hashType);
        // The boolean travels as one byte, 1 or 0, and both readers treat any nonzero byte as
        // true.
        dest.writeByte((byte) (isHashed ? 1 : 0));
        dest.writeByteArray(dataBuffer);
    }

    /**
     * Refills an existing instance from a parcel instead of building a new one, reading the fields
     * in the order writeToParcel wrote them.
     */
    public void readFromParcel(Parcel reply){
        this.hashType = reply.readInt();
        this.isHashed = (reply.readByte() != 0);
        this.dataBuffer = reply.createByteArray();
    }

    public static final Creator<ZytSignObject> CREATOR = new Creator<ZytSignObject>() {
        @Override
        public ZytSignObject createFromParcel(Parcel in) {
            return new ZytSignObject(in);
        }

        @Override
        public ZytSignObject[] newArray(int size) {
            return new ZytSignObject[size];
        }
    };
}
