/*
 * Holds the parts of an RSA public key: an algorithm identifier, a bit length, the modulus bytes
 * and the public exponent bytes. It is a plain mutable value object that checks none of its
 * fields.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

public class ZytRSAPublicKey {

    private int AlgID;      // 算法标识(加密算法)

    private int BitLen;     // 密钥位长

    private byte[] Modulus; // 模数

    private byte[] PublicExponent;  // 公钥


    public ZytRSAPublicKey(){

    }
    public ZytRSAPublicKey(int algID, int bitLen, byte[] modulus, byte[] publicExponent) {
        AlgID = algID;
        BitLen = bitLen;
        Modulus = modulus;
        PublicExponent = publicExponent;
    }

    /**
     * Replaces all four fields of an existing instance in one call. Like the constructor, it keeps
     * the caller's arrays by reference rather than copying them, so later edits to those arrays
     * show through the getters and toString.
     */
    public void update(int algID, int bitLen, byte[] modulus, byte[] publicExponent) {
        AlgID = algID;
        BitLen = bitLen;
        Modulus = modulus;
        PublicExponent = publicExponent;
    }

    public int getAlgID() {
        return AlgID;
    }

    public void setAlgID(int algID) {
        AlgID = algID;
    }

    public int getBitLen() {
        return BitLen;
    }

    public void setBitLen(int bitLen) {
        BitLen = bitLen;
    }

    public byte[] getModulus() {
        return Modulus;
    }

    public void setModulus(byte[] modulus) {
        Modulus = modulus;
    }

    public byte[] getPublicExponent() {
        return PublicExponent;
    }

    public void setPublicExponent(byte[] publicExponent) {
        PublicExponent = publicExponent;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed decimal, so 0xFF appears as -1, and a null
        // array prints as null.
        return "ZytRSAPublicKey{" +
                "AlgID=" + AlgID +
                ", BitLen=" + BitLen +
                ", Modulus=" + Arrays.toString(Modulus) +
                ", PublicExponent=" + Arrays.toString(PublicExponent) +
                '}';
    }
}
