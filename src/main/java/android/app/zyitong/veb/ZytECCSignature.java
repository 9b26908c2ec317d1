/*
 * Holds an ECC signature as its r and s components and carries it across Android Parcel
 * boundaries. There is no length or bit field. writeToParcel writes r then s, and both the Parcel
 * constructor and readFromParcel read them back in that order.
 */
package android.app.zyitong.veb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

//签名结构
public class ZytECCSignature implements Parcelable {
    /**
     * Both components are kept by reference, not copied.
     */
    private byte[] r;
    private byte[] s;

    public ZytECCSignature() {
    }

    public ZytECCSignature(byte[] r, byte[] s) {
        this.r = r;
        this.s = s;
    }

    /**
     * Sets both components together on an existing instance, matching the two-argument
     * constructor.
     */
    public void update(byte[] r, byte[] s){
        this.r = r;
        this.s = s;

    }

    protected ZytECCSignature(Parcel in) {
        r = in.createByteArray();
        s = in.createByteArray();
    }

    public byte[] getR() {
        return r;
    }

    public void setR(byte[] r) {
        this.r = r;
    }

    public byte[] getS() {
        return s;
    }

    public void setS(byte[] s) {
        this.s = s;
    }

    @Override
    public String toString() {
        return "ZytECCSignature{" +
                "r=" + Arrays.toString(r) +
                ", s=" + Arrays.toString(s) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(r);
        dest.writeByteArray(s);
    }

    public static final Creator<ZytECCSignature> CREATOR = new Creator<ZytECCSignature>() {
        @Override
        public ZytECCSignature createFromParcel(Parcel in) {
            return new ZytECCSignature(in);
        }

        @Override
        public ZytECCSignature[] newArray(int size) {
            return new ZytECCSignature[size];
        }
    };

    /**
     * Fills this instance from a reply Parcel. r must be read before s to mirror writeToParcel.
     */
    public void readFromParcel(Parcel reply) {
        r = reply.createByteArray();
        s = reply.createByteArray();
    }


}
