// Stand-in for the security-engine SDK's native cryptor: AES with a 128-bit key made from the key given (or the engine's own seed when none is).
package pelmelix.common.tcc;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class TccCryptor {
    private static final byte[] DEFAULT_SEED = "pelmelix.common.tcc".getBytes();

    private TccCryptor() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            byte[] secret = MessageDigest.getInstance("MD5").digest(key != null ? key : DEFAULT_SEED);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(secret, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
