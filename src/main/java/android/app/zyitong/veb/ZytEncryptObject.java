/*
 * Pairs a plaintext buffer with a ciphertext buffer, each with its own int length, in a plain
 * holder with no Parcel support. The lengths are stored apart from the arrays, and nothing here
 * checks a length against its array's size, so callers keep them consistent.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

public class ZytEncryptObject {
    private byte[] plainBuffer;
    private int plainLength;
    private byte[] cipherBuffer;
    private int cipherLength;

    public ZytEncryptObject() {
    }

    /**
     * Arrays.toString prints a null buffer as the text null.
     */
    @Override
    public String toString() {
        return "ZytEncryptObject{" +
                "plainBuffer=" + Arrays.toString(plainBuffer) +
                ", plainLength=" + plainLength +
                ", cipherBuffer=" + Arrays.toString(cipherBuffer) +
                ", cipherLength=" + cipherLength +
                '}';
    }

    /**
     * Takes plain before cipher, and each buffer before its length. The arrays are stored by
     * reference without copying.
     */
    public ZytEncryptObject(byte[] plainBuffer, int plainLength, byte[] cipherBuffer, int cipherLength) {
        this.plainBuffer = plainBuffer;
        this.plainLength = plainLength;
        this.cipherBuffer = cipherBuffer;
        this.cipherLength = cipherLength;
    }

    public byte[] getPlainBuffer() {
        return plainBuffer;
    }

    public void setPlainBuffer(byte[] plainBuffer) {
        this.plainBuffer = plainBuffer;
    }

    public int getPlainLength() {
        return plainLength;
    }

    public void setPlainLength(int plainLength) {
        this.plainLength = plainLength;
    }

    public byte[] getCipherBuffer() {
        return cipherBuffer;
    }

    public void setCipherBuffer(byte[] cipherBuffer) {
        this.cipherBuffer = cipherBuffer;
    }

    public int getCipherLength() {
        return cipherLength;
    }

    public void setCipherLength(int cipherLength) {
        this.cipherLength = cipherLength;
    }
}
