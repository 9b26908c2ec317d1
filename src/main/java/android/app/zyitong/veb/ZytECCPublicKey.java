/*
 * Holds an SM2 public key as a bit length plus the X and Y point coordinates, and moves it across
 * Android Parcel boundaries. The Parcel constructor, readFromParcel and writeToParcel share one
 * fixed order: BitLen, then X, then Y. Both coordinates are plain byte arrays, so swapping the two
 * reads would exchange them without any error.
 */
package android.app.zyitong.veb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

//SM2公钥结构
public class ZytECCPublicKey implements Parcelable {
    private int BitLen;
    private byte[] XCoordinate;
    private byte[] YCoordinate;

    public ZytECCPublicKey() {
    }

    public ZytECCPublicKey(int bitLen, byte[] XCoordinate, byte[] YCoordinate) {
        BitLen = bitLen;
        this.XCoordinate = XCoordinate;
        this.YCoordinate = YCoordinate;
    }

    /**
     * Replaces all three fields at once on an existing instance, as the three-argument constructor
     * does. This lets a holder be reused without a new allocation.
     */
    public void update( int bitLen, byte[] XCoordinate, byte[] YCoordinate){
        BitLen = bitLen;
        this.XCoordinate = XCoordinate;
        this.YCoordinate = YCoordinate;
    }

    /**
     * Reads BitLen, then XCoordinate, then YCoordinate, mirroring writeToParcel. A null array
     * comes back as null.
     */
    protected ZytECCPublicKey(Parcel in) {
        BitLen = in.readInt();
        XCoordinate = in.createByteArray();
        YCoordinate = in.createByteArray();
    }

    public int getBitLen() {
        return BitLen;
    }

    public void setBitLen(int bitLen) {
        BitLen = bitLen;
    }

    public byte[] getXCoordinate() {
        return XCoordinate;
    }

    public void setXCoordinate(byte[] XCoordinate) {
        this.XCoordinate = XCoordinate;
    }

    public byte[] getYCoordinate() {
        return YCoordinate;
    }

    public void setYCoordinate(byte[] YCoordinate) {
        this.YCoordinate = YCoordinate;
    }

    @Override
    public String toString() {
        return "ZytECCPublicKey{" +
                "BitLen=" + BitLen +
                ", XCoordinate=" + Arrays.toString(XCoordinate) +
                ", YCoordinate=" + Arrays.toString(YCoordinate) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(BitLen);
        dest.writeByteArray(XCoordinate);
        dest.writeByteArray(YCoordinate);
    }

    public static final Creator<ZytECCPublicKey> CREATOR = new Creator<ZytECCPublicKey>() {
        @Override
        public ZytECCPublicKey createFromParcel(Parcel in) {
            return new ZytECCPublicKey(in);
        }

        @Override
        public ZytECCPublicKey[] newArray(int size) {
            return new ZytECCPublicKey[size];
        }
    };

    /**
     * Overwrites this instance from a reply Parcel in writeToParcel's order. A caller can pass a
     * preallocated key and read results into it.
     */
    public void readFromParcel(Parcel reply) {
        BitLen = reply.readInt();
        XCoordinate = reply.createByteArray();
        YCoordinate = reply.createByteArray();
    }
}
