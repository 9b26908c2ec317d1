/*
 * Static entry point for the chip-backed crypto layer that hands every call to the SDKManager
 * singleton: version, init and release, chip serial number, buffer encrypt and decrypt, and RSA
 * key-pair generation. The encrypt and decrypt overloads all end in the six-argument form. The
 * shorter forms fill in sub-chip index 0, business ID 200 when none is given, and the full array
 * length when no length is given. As its own comment says, init with a Context is the step taken
 * before calling into the crypto layer, and release undoes it.
 */
package android.app.filecrypt.zyt.sdkcontrollers;

import android.app.filecrypt.zyt.zytbaseservice.RsaKeyBean;
import android.app.filecrypt.zyt.zytencrypt.SDKManager;
import android.app.zyitong.veb.ZytException;
import android.content.Context;

/**
 * 加解密底层统一接口，提供chip的相关操作
 *
 */
public class ZytBaseSDK {
    /**
     * 获取SDK的版本号
     */
    public static String getSDKVersion() {
        return SDKManager.getInstance().getSDKVersion();
    }

    /**
     * 调用加解密底层之前的初始化操作
     */
    public static void init(Context context) throws ZytException {
        // Any failure inside the manager's init reaches the caller as a ZytException.
        SDKManager.getInstance().init(context);
    }

    /**
     * 注销加解密底层SDK
     */
    public static void release() {
        SDKManager.getInstance().release();
    }

    /**
     * Chip的序列号
     */
    public static byte[] getCcmSn() throws ZytException {
        return SDKManager.getInstance().getCcmSn();
    }

    /**
     * 加密，指定业务ID
     */
    public static byte[] encrypt(int type, int SubChipIndex, int bussinessId, byte[] key, byte[] plainText, int inLength) throws ZytException {
        // All arguments pass through unchanged; inLength travels beside the array, so it is the
        // caller's job to keep the two consistent.
        return SDKManager.getInstance().encrypt(type, SubChipIndex, bussinessId, key, plainText, inLength);
    }

    /**
     * 解密，指定业务ID
     */
    public static byte[] decrypt(int type, int SubChipIndex, int bussinessId, byte[] key, byte[] cryptText, int inLength) throws ZytException {
        return SDKManager.getInstance().decrypt(type, SubChipIndex, bussinessId, key, cryptText, inLength);
    }
    /**
     * 加密，指定业务ID
     */
    public static byte[] encrypt(int type, int bussinessId, byte[] key, byte[] plainText, int inLength) throws ZytException {
        // Sub-chip index is fixed to 0, so this form always addresses the first sub-chip.
        return encrypt(type,0,bussinessId,key,plainText,inLength);
    }

    /**
     * 解密，指定业务ID
     */
    public static byte[] decrypt(int type, int bussinessId, byte[] key, byte[] cryptText, int inLength) throws ZytException {
        return decrypt(type,0,bussinessId,key,cryptText,inLength);
    }

    /**
     * 加密使用默认业务ID:200
     */
    public static byte[] encrypt(int type, byte[] key, byte[] plainText, int inLength) throws ZytException {
        // Example: encrypt(t, k, p, n) becomes encrypt(t, 0, 200, k, p, n).
        return encrypt(type,0,200, key, plainText,inLength);
    }

    /**
     * 解密使用默认业务ID:200
     */
    public static byte[] decrypt(int type, byte[] key, byte[] cryptText, int inLength) throws ZytException {
        return decrypt(type,0,200,key, cryptText,inLength);
    }

    /**
     * 加密缓存
     */
    public static byte[] encrypt(int type, byte[] key, byte[] plainText) throws ZytException {
        // The length is taken from the array itself, so a null plainText throws
        // NullPointerException here before the manager is reached.
        return encrypt(type, key, plainText, plainText.length);
    }

    /**
     * 解密缓存
     */
    public static byte[] decrypt(int type, byte[] key, byte[] cryptText) throws ZytException {
        // Same as the encrypt buffer form: the whole cryptText is processed, with business ID 200
        // and sub-chip 0.
        return decrypt(type, key, cryptText, cryptText.length);
    }

    /**
     * 产生公私钥
     */
    public static RsaKeyBean initRsaKey(int length)
            throws ZytException {
        // length is passed on unchecked, and the returned bean carries the generated pair.
        return SDKManager.getInstance().initRsaKey(length);
    }

}
