/*
 * Holds the pieces for importing an SM2 key pair: a public key, a wrapped key and an encrypted
 * private key blob, each with an int length. It also holds a separate genPubKey array, an ECC
 * cipher object and a symmetric algorithm id. It is a plain holder with no Parcel support, and its
 * arrays are stored by reference.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

// SM2导入密钥对结构体
public class ZytImportSM2KeyBlob {
    private byte[] genPubKey;
    /**
     * Assigned only through setiZytECCCipherSym; neither constructor sets it.
     */
    private ZytECCCipher iZytECCCipherSym;
    private int symAlgId;
    private byte[] pubKey;
    /**
     * Kept apart from pubKey and not checked against that array's size.
     */
    private int pubKeyLength;
    private byte[] wrappedKey;
    private int wrappedKeyLength;
    private byte[] privateKeyEncBlob;
    private int encBlobLength;

    public ZytECCCipher getiZytECCCipherSym() {
        return iZytECCCipherSym;
    }

    public void setiZytECCCipherSym(ZytECCCipher iZytECCCipherSym) {
        this.iZytECCCipherSym = iZytECCCipherSym;
    }

    public ZytImportSM2KeyBlob() {
    }

    /**
     * Fills only the three array and length pairs. genPubKey and iZytECCCipherSym stay null and
     * symAlgId stays 0 until their setters are called.
     */
    public ZytImportSM2KeyBlob(byte[] pubKey, int pubKeyLength, byte[] wrappedKey, int wrappedKeyLength, byte[] privateKeyEncBlob, int encBlobLength) {
        this.pubKey = pubKey;
        this.pubKeyLength = pubKeyLength;
        this.wrappedKey = wrappedKey;
        this.wrappedKeyLength = wrappedKeyLength;
        this.privateKeyEncBlob = privateKeyEncBlob;
        this.encBlobLength = encBlobLength;
    }

    public byte[] getGenPubKey() {
        return genPubKey;
    }

    public void setGenPubKey(byte[] genPubKey) {
        this.genPubKey = genPubKey;
    }

    /**
     * Returns 0 unless setSymAlgId has been called.
     */
    public int getSymAlgId() {
        return symAlgId;
    }

    public void setSymAlgId(int symAlgId) {
        this.symAlgId = symAlgId;
    }

    public byte[] getPubKey() {
        return pubKey;
    }

    public void setPubKey(byte[] pubKey) {
        this.pubKey = pubKey;
    }

    public int getPubKeyLength() {
        return pubKeyLength;
    }

    public void setPubKeyLength(int pubKeyLength) {
        this.pubKeyLength = pubKeyLength;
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

    /**
     * Prints the three array and length pairs that the six-argument constructor sets. genPubKey,
     * iZytECCCipherSym and symAlgId are not part of the output.
     */
    @Override
    public String toString() {
        return "ZytImportSM2KeyBlob{" +
                "pubKey=" + Arrays.toString(pubKey) +
                ", pubKeyLength=" + pubKeyLength +
                ", wrappedKey=" + Arrays.toString(wrappedKey) +
                ", wrappedKeyLength=" + wrappedKeyLength +
                ", privateKeyEncBlob=" + Arrays.toString(privateKeyEncBlob) +
                ", encBlobLength=" + encBlobLength +
                '}';
    }
}
