/*
 * Checks whether the device's security chip is usable and prepares it through ZytChipControl,
 * reporting each step as a status code. Support depends on a fixed list of Build.MODEL values and
 * on a minimum COS version, which is parsed from the chip and cached in realVersion. The setup
 * methods (default init, ECC app selection, SM4 key loading, serial read) catch their own
 * failures, log them and return CHIP_IS_ABNORMAL, and otherwise return CHIP_IS_NORMAL.
 * verifySymKey tells whether the key slot already holds the expected key by comparing hashes. The
 * key type, slot index, key hex and hex helpers all come from ZytFileEncrypt, whose chip cipher
 * calls use the same slot.
 */
package com.talletia.heartyservice.privacy;

import android.app.zyitong.veb.ZytChipControl;
import android.app.zyitong.veb.ZytException;
import android.os.Build;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 紫阳通芯片相关功能
 */
public class ZytChipManager {
    private static final String TAG = "PrivacyCommTag";

    /**
     * Filled by an instance initializer of an anonymous ArrayList subclass; contains does an
     * exact, case-sensitive whole-string match against Build.MODEL, so a model string with any
     * extra suffix is not recognised.
     */
    private static final List<String> zytChipModels = new ArrayList<String>() {
        {
            add("ZTE A2019 Pro");
            add("ZTE A2019");
            add("ZTE A2020 Pro");
            add("ZTE A2021H");
            add("ZTE A2122H");
            add("ZTE A2022H");
        }};

    public static final int CHIP_IS_ABNORMAL = 107;//设备环境异常，加解密异常
    public static final int CHIP_IS_NORMAL = 106;//设备环境正常
    public static final int CHIP_NO_EXIST = 108;

    public static boolean isZytChipDeviceZTE() {
        return zytChipModels.contains(Build.MODEL);
    }

    public static boolean isSurportZyt() {
        // The && short-circuits, so the chip's COS version is never read on unlisted models;
        // getCosVersionInt returns -1 when the version can't be read, which also fails the >= 245
        // test.
        return isZytChipDeviceZTE() && getCosVersionInt() >= 245;
    }

    /**
     * NoClassDefFoundError is an Error rather than an Exception, so it gets its own catch to cover
     * a platform without the ZytChipControl class; any ZytException or other Exception also yields
     * CHIP_IS_ABNORMAL.
     */
    public static int defaultFactoryInit() {
        int flag = CHIP_IS_NORMAL;
        try {
            try {
                ZytChipControl.defaultInit();
            } catch (ZytException ex) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, "err num = " + ex.getErrorNum() + " , the defaultInit is false,msg is " + ex.getErrorMessage());
            } catch (NoClassDefFoundError e) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, "NoClassDefFoundError = ", e);
            } catch (Exception e) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, "err = ", e);
            }
        } catch (Throwable e) {
        }
        return flag;
    }


    public static int defaultSelectECCApp() {
        // Uses the same convention as defaultFactoryInit: the result stays CHIP_IS_NORMAL unless
        // defaultSelectECCApp throws an Exception.
        int flag = CHIP_IS_NORMAL;
        try {
            try {
                ZytChipControl.defaultSelectECCApp();
            } catch (ZytException ex) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, ex.getErrorNum() + "the defaultSelectECCApp is false,msg is " + ex.getErrorMessage());
            } catch (Exception e) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, "err = ", e);
            }
        } catch (Throwable e) {
        }

        return flag;
    }


    /**
     * 初始化SM4密钥
     */

    public static int setSymSM4Key() {
        int flag = CHIP_IS_NORMAL;
        try {
            try {
                // Writes the key decoded from SM4_ECB_KEY into slot KEY_INDEX_1 with key type SM4;
                // verifySymKey reads the same type and slot, and the cipher calls use slot
                // KEY_INDEX_1, so all of these must change together.
                boolean symKeyStatus = ZytChipControl.setSymKey(ZytFileEncrypt.SM4, ZytFileEncrypt.KEY_INDEX_1, ZytFileEncrypt.hexString2Binary(ZytFileEncrypt.SM4_ECB_KEY));
                // A plain false return, with no exception, also counts as abnormal.
                if (!symKeyStatus) {
                    flag = CHIP_IS_ABNORMAL;
                    Log.e(TAG, "the setSymKey error,please check log.");
                }
            } catch (ZytException ex) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, ex.getErrorNum() + "the setSymKey is false,msg is " + ex.getErrorMessage());
            } catch (Exception e) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, "err = ", e);
            }
        } catch (Throwable e) {
        }

        return flag;
    }

    /**
     * 查询序列号
     */
    public static int isGetSerialNumber() {
        int flag = CHIP_IS_NORMAL;
        try {
            try {
                byte[] sn = ZytChipControl.getSerialNumber();
                // Only a null serial is treated as abnormal; any non-null array, even an empty
                // one, counts as normal and is logged as hex.
                if (null == sn) {
                    flag = CHIP_IS_ABNORMAL;
                } else {
                    Log.d(TAG, "zyt chip sn = " + ZytFileEncrypt.binary2HexString(sn));
                }
            } catch (ZytException ex) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, "err num = " + ex.getErrorNum() + " , the getSerialNumber is false,msg is " + ex.getErrorMessage());
            } catch (Exception e) {
                flag = CHIP_IS_ABNORMAL;
                Log.e(TAG, "err = ", e);
            }
        } catch (Throwable e) {
        }

        return flag;
    }

    /**
     * 验证是否初始化过密钥
     */
    public static boolean verifySymKey() {
        // Stays false on any exception; it becomes true only when the chip's exported hash for SM4
        // slot KEY_INDEX_1 equals the SHA-1 of the locally decoded key.
        boolean matched = false;
        try {
            byte[] symKeyHash = ZytChipControl.exportSymKeyHash(ZytFileEncrypt.SM4, ZytFileEncrypt.KEY_INDEX_1);
            String symKeyHashStr = ZytFileEncrypt.binary2HexString(symKeyHash);

            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(ZytFileEncrypt.hexString2Binary(ZytFileEncrypt.SM4_ECB_KEY));
            // Both sides go through binary2HexString, so they are lowercase hex and a plain equals
            // comparison is exact.
            String localKeyHashStr = ZytFileEncrypt.binary2HexString(messageDigest.digest());
            Log.v(TAG, "the symKeyHash is " + symKeyHashStr + ", the messageDigest is " + localKeyHashStr);
            matched = symKeyHashStr.equals(localKeyHashStr);
        } catch (ZytException ex) {
            Log.e(TAG, "err num = " + ex.getErrorNum() + " , the exportSymKeyHash is false,msg is " + ex.getErrorMessage());
        } catch (Exception e) {
            Log.e(TAG, "err = ", e);
        }
        return matched;
    }


    /**
     * A value of -1 means not parsed yet; the cache is filled only on a successful parse, so a
     * failed read is retried on the next call.
     */
    private static int realVersion = -1;

    public static int getCosVersionInt() {
        if (realVersion == -1) {
            try {
                byte[] cosVersion;
                String cosVersionStr;
                cosVersion = ZytChipControl.getCOSVersion();
                cosVersionStr = new String(cosVersion, "utf-8");
                Log.v(TAG, "cosVersionStr=" + cosVersionStr);
                // Example: for a COS string "ABC V2.4.5 x", the first token that starts with "V"
                // and contains "." is "V2.4.5"; removing every "V" and every dot gives "245",
                // which parses to 245 and just meets the check in isSurportZyt.
                String[] verArray = cosVersionStr.split(" ");
                if (verArray.length > 0) {
                    for (String version : verArray) {
                        if (StringUtils.hasText(version) && version.startsWith("V") && version.contains(".")) {
                            Log.d(TAG, "this is version = " + version);
                            String realVersionStr = version.replace("V", "").replaceAll("\\.", "");
                            Log.d(TAG, "this is versionCode =" + realVersionStr);
                            // A matching token that still contains non-digits, such as "V2.4a",
                            // throws NumberFormatException; the last catch handles it and
                            // realVersion stays -1.
                            realVersion = Integer.parseInt(realVersionStr);
                            break;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "UnsupportedEncodingException getCosVersionInt =", e);
            } catch (ZytException e) {
                Log.d(TAG, "ZytException getCosVersionInt =", e);
            } catch (Exception e) {
                Log.d(TAG, "Exception getCosVersionInt =", e);
            }
        }
        Log.v(TAG, "realVersionCode=" + realVersion);
        // Returns -1 when no token matched or when reading or parsing failed.
        return realVersion;
    }

}
