/*
 * Describes a small symmetric key for a key-handling call. It records whether the key is the
 * encrypting or the analysing kind, whether it needs protection, its algorithm and cipher index,
 * the index of the key that protects it, and the key bytes with a separate length. It is a plain
 * mutable holder and validates nothing.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

public class ZytSymKeyObjectExt {

    private boolean isCipherKey;          //1表示加密小密钥；0表示分析小密钥

    private boolean needProtect;          //是否需要保护密钥

    private int keyAlg;                   //算法标识

    private int keyIndex;                 //cipher index

    private int portectKeyIndex;          //密钥保护密钥ID 	0:保护密钥有效

    private byte[] keyBuffer;             //小密钥数据缓存

    /**
     * Kept apart from keyBuffer and never compared with keyBuffer.length here, so callers must
     * keep the two consistent.
     */
    private int keyLength;                //密钥长度

    public ZytSymKeyObjectExt(){

    }
    /**
     * keyBuffer is stored by reference, so this holder and the caller share the same array.
     */
    public ZytSymKeyObjectExt(boolean isCipherKey, boolean needProtect, int keyAlg, int keyIndex, int portectKeyIndex, byte[] keyBuffer, int keyLength){
        this.isCipherKey = isCipherKey;
        this.needProtect = needProtect;
        this.keyAlg = keyAlg;
        this.keyIndex = keyIndex;
        this.portectKeyIndex = portectKeyIndex;
        this.keyBuffer = keyBuffer;
        this.keyLength = keyLength;
    }

    public boolean isCipherKey() {
        return isCipherKey;
    }

    public void setCipherKey(boolean cipherKey) {
        isCipherKey = cipherKey;
    }

    public boolean isNeedProtect() {
        return needProtect;
    }

    public void setNeedProtect(boolean needProtect) {
        this.needProtect = needProtect;
    }

    public int getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(int keyAlg) {
        this.keyAlg = keyAlg;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public int getPortectKeyIndex() {
        return portectKeyIndex;
    }

    public void setPortectKeyIndex(int portectKeyIndex) {
        this.portectKeyIndex = portectKeyIndex;
    }

    public byte[] getKeyBuffer() {
        return keyBuffer;
    }

    public void setKeyBuffer(byte[] keyBuffer) {
        this.keyBuffer = keyBuffer;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    @Override
    public String toString() {
        // Arrays.toString prints keyBuffer's bytes as signed decimals, or null when no buffer is
        // set.
        return "ZytSymKeyObjectExt{" +
                "isCipherKey=" + isCipherKey +
                ", needProtect=" + needProtect +
                ", keyAlg=" + keyAlg +
                ", keyIndex=" + keyIndex +
                ", portectKeyIndex=" + portectKeyIndex +
                ", keyBuffer=" + Arrays.toString(keyBuffer) +
                ", keyLength=" + keyLength +
                '}';
    }
}
