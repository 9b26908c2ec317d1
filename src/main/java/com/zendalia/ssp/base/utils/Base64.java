/*
 * Thin wrapper over android.util.Base64 using NO_WRAP, so output has no line breaks; it shares its
 * simple name with the platform class.
 */
package com.zendalia.ssp.base.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64编解码（不换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Decodes the Base64 bytes as text in the named charset; an unknown name throws.
     */
    public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
        return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), charsetName);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
