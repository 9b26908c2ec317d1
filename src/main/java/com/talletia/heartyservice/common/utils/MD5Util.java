/*
 * Hashes bytes or a string with MD5 and renders the 16-byte digest as 32 lower-case hex
 * characters; both other methods delegate to getMD5.
 */
package com.talletia.heartyservice.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5Util {

    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so that -1, for example,
                // prints as "ff" instead of a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Null stands for a runtime without an MD5 provider.
            return null;
        }
    }

    public static String getPkgMd5(byte[] data) {
        return getMD5(data);
    }

    public static String getPkgnameMD5(String name) {
        // Encodes with the platform default charset; a null name throws NullPointerException.
        return getMD5(name.getBytes());
    }
}
