/*
 * Holds a full RSA private key in CRT form: algorithm id, key size in bits, modulus N, public
 * exponent E, private exponent D, primes P and Q, and the CRT values DP, DQ and QP. It is a plain
 * holder with no Parcel support. Every array is stored and returned by reference, so changing a
 * caller's array later changes this key.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

//RSA私钥结构体
public class ZytRSAPrivateKey {
    private int algId;
    /**
     * Stored apart from publicKeyN. Nothing here checks that the modulus array matches it; for
     * example, 2048 bits corresponds to a 256-byte array.
     */
    private int  keyBitLength;
    private byte[] publicKeyN;
    private byte[] publicKeyE;
    private byte[] privateKeyD;
    private byte[] privateKeyP;
    private byte[] privateKeyQ;
    private byte[] privateKeyDP;
    private byte[] privateKeyDQ;
    private byte[] privateKeyQP;

    public ZytRSAPrivateKey() {
    }

    /**
     * Takes all ten components in field order: algId, keyBitLength, N, E, D, P, Q, DP, DQ, QP.
     * Eight of them are byte arrays, so a swapped pair such as P and Q, or DP and DQ, compiles
     * without complaint.
     */
    public ZytRSAPrivateKey(int algId, int keyBitLength, byte[] publicKeyN, byte[] publicKeyE, byte[] privateKeyD, byte[] privateKeyP, byte[] privateKeyQ, byte[] privateKeyDP, byte[] privateKeyDQ, byte[] privateKeyQP) {
        this.algId = algId;
        this.keyBitLength = keyBitLength;
        this.publicKeyN = publicKeyN;
        this.publicKeyE = publicKeyE;
        this.privateKeyD = privateKeyD;
        this.privateKeyP = privateKeyP;
        this.privateKeyQ = privateKeyQ;
        this.privateKeyDP = privateKeyDP;
        this.privateKeyDQ = privateKeyDQ;
        this.privateKeyQP = privateKeyQP;
    }

    /**
     * Prints all ten fields, each array through Arrays.toString as signed decimal byte values.
     */
    @Override
    public String toString() {
        return "ZytRSAPrivateKey{" +
                "algId=" + algId +
                ", keyBitLength=" + keyBitLength +
                ", publicKeyN=" + Arrays.toString(publicKeyN) +
                ", publicKeyE=" + Arrays.toString(publicKeyE) +
                ", privateKeyD=" + Arrays.toString(privateKeyD) +
                ", privateKeyP=" + Arrays.toString(privateKeyP) +
                ", privateKeyQ=" + Arrays.toString(privateKeyQ) +
                ", privateKeyDP=" + Arrays.toString(privateKeyDP) +
                ", privateKeyDQ=" + Arrays.toString(privateKeyDQ) +
                ", privateKeyQP=" + Arrays.toString(privateKeyQP) +
                '}';
    }

    public int getAlgId() {
        return algId;
    }

    public void setAlgId(int algId) {
        this.algId = algId;
    }

    public int getKeyBitLength() {
        return keyBitLength;
    }

    public void setKeyBitLength(int keyBitLength) {
        this.keyBitLength = keyBitLength;
    }

    public byte[] getPublicKeyN() {
        return publicKeyN;
    }

    public void setPublicKeyN(byte[] publicKeyN) {
        this.publicKeyN = publicKeyN;
    }

    public byte[] getPublicKeyE() {
        return publicKeyE;
    }

    public void setPublicKeyE(byte[] publicKeyE) {
        this.publicKeyE = publicKeyE;
    }

    public byte[] getPrivateKeyD() {
        return privateKeyD;
    }

    public void setPrivateKeyD(byte[] privateKeyD) {
        this.privateKeyD = privateKeyD;
    }

    public byte[] getPrivateKeyP() {
        return privateKeyP;
    }

    public void setPrivateKeyP(byte[] privateKeyP) {
        this.privateKeyP = privateKeyP;
    }

    public byte[] getPrivateKeyQ() {
        return privateKeyQ;
    }

    public void setPrivateKeyQ(byte[] privateKeyQ) {
        this.privateKeyQ = privateKeyQ;
    }

    public byte[] getPrivateKeyDP() {
        return privateKeyDP;
    }

    public void setPrivateKeyDP(byte[] privateKeyDP) {
        this.privateKeyDP = privateKeyDP;
    }

    public byte[] getPrivateKeyDQ() {
        return privateKeyDQ;
    }

    public void setPrivateKeyDQ(byte[] privateKeyDQ) {
        this.privateKeyDQ = privateKeyDQ;
    }

    public byte[] getPrivateKeyQP() {
        return privateKeyQP;
    }

    public void setPrivateKeyQP(byte[] privateKeyQP) {
        this.privateKeyQP = privateKeyQP;
    }
}
