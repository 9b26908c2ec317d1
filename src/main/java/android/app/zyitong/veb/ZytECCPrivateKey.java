/*
 * Holds an SM2 private key as a bit length and raw key bytes, and carries it across Android Parcel
 * boundaries. writeToParcel, the Parcel constructor (reached through CREATOR) and readFromParcel
 * all use one order: the int first, then the byte array. Any new field must go in the same
 * position in all three.
 */
package android.app.zyitong.veb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

//SM2私钥结构
public class ZytECCPrivateKey implements Parcelable {
    private int BitLen;
    /**
     * Stored by reference. The constructor, setter and getter share the caller's array, so later
     * changes to that array show up here.
     */
    private byte[] PrivateKey;

    public ZytECCPrivateKey() {
    }

    public ZytECCPrivateKey(int bitLen, byte[] privateKey) {
        BitLen = bitLen;
        PrivateKey = privateKey;
    }

    /**
     * Reads in the order writeToParcel wrote. A null array written by writeByteArray comes back as
     * null.
     */
    protected ZytECCPrivateKey(Parcel in) {
        BitLen = in.readInt();
        PrivateKey = in.createByteArray();
    }

    public int getBitLen() {
        return BitLen;
    }

    public void setBitLen(int bitLen) {
        BitLen = bitLen;
    }

    public byte[] getPrivateKey() {
        return PrivateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        PrivateKey = privateKey;
    }

    @Override
    public String toString() {
        return "ZytECCPrivateKey{" +
                "BitLen=" + BitLen +
                ", PrivateKey=" + Arrays.toString(PrivateKey) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(BitLen);
        dest.writeByteArray(PrivateKey);
    }

    public static final Creator<ZytECCPrivateKey> CREATOR = new Creator<ZytECCPrivateKey>() {
        @Override
        public ZytECCPrivateKey createFromParcel(Parcel in) {
            return new ZytECCPrivateKey(in);
        }

        @Override
        public ZytECCPrivateKey[] newArray(int size) {
            return new ZytECCPrivateKey[size];
        }
    };

    /**
     * Refills an existing instance from a reply Parcel instead of allocating a new one, using the
     * same read order as the Parcel constructor.
     */
    public void readFromParcel(Parcel reply) {
        BitLen = reply.readInt();
        PrivateKey = reply.createByteArray();
    }
}
