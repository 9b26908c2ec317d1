/*
 * Holds the pieces for importing an RSA key pair: a wrapped key and an encrypted private key blob,
 * each with its own int length. It is a plain holder with no Parcel support. Arrays are stored and
 * returned by reference, and the lengths are set independently of them.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

//RSA密钥对导入结构
public class ZytImportRSAKeyBlob {
    private byte[] wrappedKey;
    private int wrappedKeyLength;
    private byte[] privateKeyEncBlob;
    private int encBlobLength;

    public ZytImportRSAKeyBlob() {
    }

    /**
     * Argument order is the wrapped key and its length, then the encrypted blob and its length.
     * Both arrays are byte arrays, so swapping them still compiles.
     */
    public ZytImportRSAKeyBlob(byte[] wrappedKey, int wrappedKeyLength, byte[] privateKeyEncBlob, int encBlobLength) {
        this.wrappedKey = wrappedKey;
        this.wrappedKeyLength = wrappedKeyLength;
        this.privateKeyEncBlob = privateKeyEncBlob;
        this.encBlobLength = encBlobLength;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public void setWrappedKey(byte[] wrappedKey) {
        this.wrappedKey = wrappedKey;
    }

    public int getWrappedKeyLength() {
        return wrappedKeyLength;
    }

    public void setWrappedKeyLength(int wrappedKeyLength) {
        this.wrappedKeyLength = wrappedKeyLength;
    }

    public byte[] getPrivateKeyEncBlob() {
        return privateKeyEncBlob;
    }

    public void setPrivateKeyEncBlob(byte[] privateKeyEncBlob) {
        this.privateKeyEncBlob = privateKeyEncBlob;
    }

    public int getEncBlobLength() {
        return encBlobLength;
    }

    public void setEncBlobLength(int encBlobLength) {
        this.encBlobLength = encBlobLength;
    }

    @Override
    public String toString() {
        return "ZytImportRSAKeyBlob{" +
                "wrappedKey=" + Arrays.toString(wrappedKey) +
                ", wrappedKeyLength=" + wrappedKeyLength +
                ", privateKeyEncBlob=" + Arrays.toString(privateKeyEncBlob) +
                ", encBlobLength=" + encBlobLength +
                '}';
    }
}
