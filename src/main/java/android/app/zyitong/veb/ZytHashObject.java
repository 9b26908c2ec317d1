/*
 * Holds the input and output of a hash operation: a hash type, the data bytes with their length,
 * and the digest bytes with their length. It is a plain holder with no Parcel support. Each length
 * is stored apart from its array, so callers keep the two in step when they replace a buffer.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

//HASH对象结构
public class ZytHashObject {
    private int hashType;
    private byte[] dataBuffer;
    private int dataLength;

    private byte[] hashBuffer;
    private int hashLength;

    public ZytHashObject() {
    }

    /**
     * Arguments follow field order: the type first, then the input pair, then the output pair.
     * Arrays are stored by reference.
     */
    public ZytHashObject(int hashType, byte[] dataBuffer, int dataLength, byte[] hashBuffer, int hashLength) {
        this.hashType = hashType;
        this.dataBuffer = dataBuffer;
        this.dataLength = dataLength;
        this.hashBuffer = hashBuffer;
        this.hashLength = hashLength;
    }

    public int getHashType() {
        return hashType;
    }

    public void setHashType(int hashType) {
        this.hashType = hashType;
    }

    public byte[] getDataBuffer() {
        return dataBuffer;
    }

    public void setDataBuffer(byte[] dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public byte[] getHashBuffer() {
        return hashBuffer;
    }

    public void setHashBuffer(byte[] hashBuffer) {
        this.hashBuffer = hashBuffer;
    }

    public int getHashLength() {
        return hashLength;
    }

    public void setHashLength(int hashLength) {
        this.hashLength = hashLength;
    }

    /**
     * Prints both buffers with Arrays.toString, which shows a null array as null.
     */
    @Override
    public String toString() {
        return "ZytHashObject{" +
                "hashType=" + hashType +
                ", dataBuffer=" + Arrays.toString(dataBuffer) +
                ", dataLength=" + dataLength +
                ", hashBuffer=" + Arrays.toString(hashBuffer) +
                ", hashLength=" + hashLength +
                '}';
    }
}
