/*
 * Carries the IV, its length, a padding type and a feedback bit length for one chip cipher call.
 * SDKManager fills it with a 32-byte zero IV, length 32, padding 0 and feedback 0, then attaches
 * it to the symmetric crypt request.
 */
package android.app.zyitong.veb;

import java.util.Arrays;

/**
 * 对称加密运算相关参数及初始向量
 *
 */
public class ZytBlockCipherParamObject {

    private byte[] IV;

    private int IVLen;

    private int PaddingType;

    private int FeedBitLen;

    public ZytBlockCipherParamObject() {
    }

    public ZytBlockCipherParamObject(byte[] IV, int IVLen, int paddingType, int feedBitLen) {
        // The IV is kept by reference, and IVLen is stored as given rather than derived from
        // IV.length.
        this.IV = IV;
        this.IVLen = IVLen;
        PaddingType = paddingType;
        FeedBitLen = feedBitLen;
    }

    public byte[] getIV() {
        return IV;
    }

    public void setIV(byte[] IV) {
        this.IV = IV;
    }

    public int getIVLen() {
        return IVLen;
    }

    public void setIVLen(int IVLen) {
        this.IVLen = IVLen;
    }

    public int getPaddingType() {
        return PaddingType;
    }

    public void setPaddingType(int paddingType) {
        PaddingType = paddingType;
    }

    public int getFeedBitLen() {
        return FeedBitLen;
    }

    public void setFeedBitLen(int feedBitLen) {
        FeedBitLen = feedBitLen;
    }

    @Override
    public String toString() {
        return "ZytBlockCipherParamObject{" +
                "IV=" + Arrays.toString(IV) +
                ", IVLen=" + IVLen +
                ", PaddingType=" + PaddingType +
                ", FeedBitLen=" + FeedBitLen +
                '}';
    }
}
