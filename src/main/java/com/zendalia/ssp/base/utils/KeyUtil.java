/*
 * Encrypts and decrypts strings with AES in CBC mode for three separate uses, each with its own
 * fixed secret and fixed IV, and carries the ciphertext as Base64 text. Each per-use method
 * derives a 16-character key from the MD5 hex digest of secret plus uid, keeping its last half. So
 * one uid in one use always gives the same key. The recommend use has an encrypt method but no
 * matching decrypt method here.
 */
package com.zendalia.ssp.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <h1>加密相关工具类</h1>
 */
public final class KeyUtil {
    private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";// 手游加密
    private static final String PRIVATE_KEY_RECOMMEND = "YOUR_PRIVATE_KEY_RECOMMEND";// 推荐位加解密
    private static final String PRIVATE_KEY_WEB = "YOUR_PRIVATE_KEY_WEB";// 浏览器加解密
    /**
     * Each IV is 16 characters, giving the 16-byte IV that AES-CBC requires.
     */
    private static final String IV = "2011121211143000";
    private static final String IV_WEB = "3591595947290616";
    private static final String IV_RECOMMEND = "4178408689852075";
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final String DETRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM_NAME = "AES";

    private KeyUtil() {

    }

    /********************* 加密 *********************/


    /**
     * <p>手游AES加密。</p>
     *
     * @param uid     String uid
     * @param content String 要加密的字符串
     * @Title: encryptAES
     * @Description: 加密
     */
    public static String encryptAES(String uid, String content) throws Exception {
        // A null uid is joined as the text null. The MD5 hex is 32 characters, so len / 2 is 16
        // and substring(16) keeps characters 16 to 31, which as UTF-8 make a 16-byte AES-128 key.
        String key = PRIVATE_KEY + uid;
        key = getMD5(key);
        int len = key.length();
        key = key.substring(len / 2);

        byte[] encryptResult = encrypt(IV, key, content.getBytes("UTF-8"));
        String encodeWeb = Base64.encode(encryptResult);
        return encodeWeb;
    }

    /**
     * <p>推荐位AES加密。</p>
     */
    public static String encryptAESRecommend(String uid, String content) throws Exception {
        String key = PRIVATE_KEY_RECOMMEND + uid;
        LogUtils.i("encryptAESRecommend uid:" + uid);
        key = getMD5(key);
        int len = key.length();
        key = key.substring(len / 2);

        byte[] encryptResult = encrypt(IV_RECOMMEND, key, content.getBytes("UTF-8"));
        LogUtils.i("encryptAESRecommend IV_RECOMMEND:" + IV_RECOMMEND);
        String encodeWeb = Base64.encode(encryptResult);
        return encodeWeb;
    }

    /**
     * <p>浏览加密。</p>
     */
    public static String encryptAESWeb(String uid, String content) throws Exception {
        String key = PRIVATE_KEY_WEB + uid;
        key = getMD5(key);
        int len = key.length();
        key = key.substring(len / 2);

        byte[] encryptResult = encrypt(IV_WEB, key, content.getBytes("UTF-8"));
        String encodeWeb = Base64.encode(encryptResult);
        return encodeWeb;
    }


    /********************* 解密 *********************/


    /**
     * 手游AES解密
     */
    public static String decryptAES(String uid, String content) throws Exception {
        // Reverses encryptAES: Base64 text to bytes, the same key derivation for the same uid,
        // then decryption and UTF-8 decoding; a different uid derives a different key.
        byte[] encrypted1 = Base64.decode(content.getBytes("UTF-8"));
        String key = PRIVATE_KEY + uid;
        key = getMD5(key);
        int len = key.length();
        key = key.substring(len / 2);
        byte[] decryptResult = KeyUtil.decrypt(IV, key, encrypted1);
        String result = new String(decryptResult, "UTF-8");
        return result;
    }

    /**
     * <p>浏览器AES解密</p>
     */
    public static String decryptAESWeb(String uid, String content) throws Exception {
        byte[] encrypted1 = Base64.decode(content.getBytes("UTF-8"));
        String key = PRIVATE_KEY_WEB + uid;
        key = getMD5(key);
        int len = key.length();
        key = key.substring(len / 2);
        byte[] decryptResult = KeyUtil.decrypt(IV_WEB, key, encrypted1);
        String result = new String(decryptResult, "UTF-8");
        return result;
    }

    /**
     * 加密
     */
    public static byte[] encrypt(String iv, String aesKey,
                                 byte[] contentByte) throws Exception {

        // 加密密钥
        SecretKeySpec skc = new SecretKeySpec(aesKey.getBytes("UTF-8"), ALGORITHM_NAME);
        // Key and IV strings are used as their UTF-8 bytes, so the key must come to 16, 24 or 32
        // bytes and the IV to exactly 16, or init throws.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        IvParameterSpec params = new IvParameterSpec(iv.getBytes("UTF-8"));

        cipher.init(Cipher.ENCRYPT_MODE, skc, params);
        byte[] newContent = cipher.doFinal(contentByte);
        return newContent;
    }

    /**
     * 解密
     */
    public static byte[] decrypt(String iv, String aesKey,
                                 byte[] encrypted) throws Exception {

        SecretKeySpec skeSpect = new SecretKeySpec(aesKey.getBytes("UTF-8"),
                ALGORITHM_NAME);

        // PKCS7 and PKCS5 padding produce identical bytes for AES's 16-byte blocks, so this undoes
        // what encrypt produced.
        Cipher cipher = Cipher.getInstance(DETRANSFORMATION);
        IvParameterSpec params = new IvParameterSpec(iv.getBytes("UTF-8"));

        cipher.init(Cipher.DECRYPT_MODE, skeSpect, params);
        byte[] newContent = cipher.doFinal(encrypted);
        return newContent;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 before the shift avoids sign extension of negative bytes: byte -1
            // (0xFF) gives indexes 15 and 15, producing FF, and 0x3A produces 3A.
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }


    /********************* MD5相关 *********************/

    /**
     * 对给定字符换进行 MD5 摘要
     */
    public static String getMD5(String originalString) {
        MessageDigest digester;
        try {
            // MD5 yields 16 bytes, which bytesToHexString turns into 32 upper-case hex characters;
            // a missing MD5 provider becomes an unchecked RuntimeException.
            digester = MessageDigest.getInstance("MD5");
            try {
                digester.update(originalString.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte digest[] = digester.digest();
            return bytesToHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }


}
