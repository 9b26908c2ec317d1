/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, storing the bytes as
 * single-line Base64. The two key constants make two separate pairs: text from encrypt must go
 * through decrypt, and text from encryptFill through decryptFill.
 */
package com.talletia.heartyservice.common.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the names, paths and passwords the privacy module stores, as Base64 text.
 */
public class DesUtils {
    private static final String TAG = "DesUtils";
    private static final String KEY = "heartyservice";
    private static final String FILL_KEY = "autofillservice";

    public static String encrypt(String text) {
        return encrypt(text, KEY);
    }

    public static String decrypt(String text) {
        return decrypt(text, KEY);
    }

    public static String encryptFill(String text) {
        return encrypt(text, FILL_KEY);
    }

    public static String decryptFill(String text) {
        return decrypt(text, FILL_KEY);
    }

    private static String encrypt(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text is returned unchanged, so it is never encrypted.
            return text;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt " + e);
            // On failure the error is logged and the input comes back unchanged.
            return text;
        }
    }

    /** Text that was never encrypted comes back as it is. */
    private static String decrypt(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64 or a padding error ends up here, and nothing is logged.
            return text;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // A new Cipher is made for each call, so no cipher state is shared between calls or
        // threads.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
