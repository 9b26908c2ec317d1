/*
 * Mutable bundle of symmetric cipher settings: algorithm number, key slot index, key bytes,
 * encrypt type, padding type, and an IV with its length. The six-argument constructor has no key
 * parameter, so keyData is set through setKeyData.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

/**
 * 对称加密运算相关参数及初始向量
 *
 */
public class ZytBlockCipherParam  {

    /**
     *8位内容加密算法编号
     */
    private int keyAlg;
    /**
     *密钥索引
     */
    private int keyIndex;

    /**
     * Raw key bytes; toString leaves this field out, so keys do not appear in printed output.
     */
    private byte[] keyData;
    /**
     *加密类型
     */
    private int encryptType;
    /**
     *填充方式
     */
    private int paddingType;
    /**
     *初始向量
     */
    private byte[] dataIV;
    /**
     *初始向量长度
     */
    private int dataIVLen;

    public ZytBlockCipherParam() {
    }

    @Override
    public String toString() {
        // Prints every field except keyData, with the IV bytes shown as numbers.
        return "ZytBlockCipherParam{" +
                "keyAlg=" + keyAlg +
                ", keyIndex=" + keyIndex +
                ", encryptType=" + encryptType +
                ", paddingTyep=" + paddingType +
                ", dataIV=" + Arrays.toString(dataIV) +
                ", dataIVLen=" + dataIVLen +
                '}';
    }

    /**
     * encryptType and paddingType come before the IV in the parameter list; dataIVLen is taken as
     * given and not checked against dataIV.length.
     */
    public ZytBlockCipherParam(int keyAlg, int keyIndex, int encryptType, int paddingType, byte[] dataIV, int dataIVLen) {
        this.keyAlg = keyAlg;
        this.keyIndex = keyIndex;
        this.keyData = keyData;
        this.encryptType = encryptType;
        this.paddingType = paddingType;
        this.dataIV = dataIV;
        this.dataIVLen = dataIVLen;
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

    public byte[] getKeyData() {
        return keyData;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * The getter and setter for paddingType use a lower-case p, and callers must use these exact
     * names.
     */
    public int getpaddingType() {
        return paddingType;
    }

    public void setpaddingType(int paddingType) {
        this.paddingType = paddingType;
    }

    public byte[] getDataIV() {
        return dataIV;
    }

    public void setDataIV(byte[] dataIV) {
        this.dataIV = dataIV;
    }

    public int getDataIVLen() {
        return dataIVLen;
    }

    public void setDataIVLen(int dataIVLen) {
        this.dataIVLen = dataIVLen;
    }
}
