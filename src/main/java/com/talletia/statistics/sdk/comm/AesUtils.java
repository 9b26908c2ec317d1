/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding. The key and IV come straight from the
 * bytes of the given strings, and any failure comes back as an unchecked exception.
 */
package com.talletia.statistics.sdk.comm;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String AES_ALGORITHM_CBC = "AES/CBC/PKCS5Padding";
    private static final String CHAR_ENCODING = "UTF-8";

    public static byte[] encryptToByte(final String dataStr, final String keyStr, final String ivStr) {
        try {
            // The IV and key bytes use the platform default charset, while the data is encoded as
            // UTF-8. Cipher init rejects an IV that is not 16 bytes and a key that is not 16, 24
            // or 32 bytes.
            byte[] iv = ivStr.getBytes();
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKey key = new SecretKeySpec(keyStr.getBytes(),"AES");
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM_CBC);

            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            return cipher.doFinal(dataStr.getBytes("utf-8"));
        } catch (Exception e) {
            // Checked crypto and encoding errors are wrapped, so callers need no throws clause.
            throw new RuntimeException("encrypt fail!", e);
        }
    }


}
