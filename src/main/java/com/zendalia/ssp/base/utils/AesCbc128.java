/*
 * Encrypts text to Base64 and decrypts Base64 back to text with AES in CBC mode and PKCS5 padding,
 * using the UTF-8 bytes of the key and iv strings.
 */
package com.zendalia.ssp.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，16字节key与iv；密文以Base64文本传递。
 */
public class AesCbc128 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public String cbc_encrypt(String key, String iv, String data) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // A null data string throws NullPointerException; padding rounds up to the next 16-byte
        // block, e.g. 5 bytes become 16 bytes, which is 24 Base64 characters.
        byte[] out = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(UTF8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String cbc_decrypt(String key, String iv, String data) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // Input that is not valid Base64 throws an unchecked IllegalArgumentException from decode,
        // outside the declared exceptions; a wrong key or iv usually ends in BadPaddingException.
        byte[] out = getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(out, UTF8);
    }

    private static Cipher getCipher(int mode, String key, String iv) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // Built fresh on each call, so no cipher state carries over between calls.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 key length picks the AES size (16, 24 or 32 bytes), and any other length
        // throws InvalidKeyException; an iv that is not 16 bytes throws
        // InvalidAlgorithmParameterException, and non-ASCII characters count as several bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv.getBytes(UTF8)));
        return cipher;
    }
}
