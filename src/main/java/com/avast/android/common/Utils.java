/*
 * Two helpers: the SHA-1 digest of a byte array, and lower-case hex text for bytes.
 */
package com.avast.android.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static byte[] computeSha1(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking widens the byte without its sign, so -1 becomes 255 and prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
