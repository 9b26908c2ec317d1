/*
 * Carries the inputs of one symmetric key-wrapping request: a direction flag, the block cipher
 * parameters, a key index, a business type and the key bytes. It is a plain mutable holder; every
 * field is set through the five-argument constructor or a setter and read back by getters, with no
 * checks on any value.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

public class ZytSymmCryptObject {
    /* 密钥加密互转参数 */

    private int cryptType; //1:用密钥加密密钥对传入数据加密后返回,0:用密钥加密密钥对传入加密后的数据解密并返回

    private ZytBlockCipherParamObject encryptParam;//分组大密钥对结构体，包含算法标识、模式信息等

    private int keyIndex; //大密钥索引号

    private int businessID;    //业务类型标识

    private byte[] keyData; //大密钥数据

    /**
     * Leaves the int fields at 0, so cryptType reads as the decrypt case, and leaves encryptParam
     * and keyData null.
     */
    public ZytSymmCryptObject(){

    }
    /**
     * Stores the keyData reference itself rather than a copy, so later changes to the caller's
     * array show up here and in toString.
     */
    public ZytSymmCryptObject(int cryptType, ZytBlockCipherParamObject encryptParam, int keyIndex, int businessID, byte[] keyData) {
        this.cryptType = cryptType;
        this.encryptParam = encryptParam;
        this.keyIndex = keyIndex;
        this.businessID = businessID;
        this.keyData = keyData;
    }

    public int getCryptType() {
        return cryptType;
    }

    public void setCryptType(int cryptType) {
        this.cryptType = cryptType;
    }

    public ZytBlockCipherParamObject getEncryptParam() {
        return encryptParam;
    }

    public void setEncryptParam(ZytBlockCipherParamObject encryptParam) {
        this.encryptParam = encryptParam;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public int getBusinessID() {
        return businessID;
    }

    public void setBusinessID(int businessID) {
        this.businessID = businessID;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public void setKeyData(byte[] keyData) {
        this.keyData = keyData;
    }

    @Override
    public String toString() {
        // encryptParam is appended by string concatenation, so it prints as "null" while
        // encryptParam is null, as after the no-argument constructor.
        return "ZytSymmCryptObject{" +
                "cryptType=" + cryptType +
                ", encryptParam=" + encryptParam +
                ", keyIndex=" + keyIndex +
                ", businessID=" + businessID +
                ", keyData=" + Arrays.toString(keyData) +
                '}';
    }
}
