/*
 * Wraps raw byte keys as AES keys, generates fresh 128-bit keys, and encrypts or decrypts a whole
 * byte array in one call. The bare name "AES" leaves mode and padding to the provider default, so
 * both directions must run under the same provider.
 */
package com.jallaren.codec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	
	public static SecretKey createKey(byte[] key) {
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		return spec;
	}
	
	public static byte[] generateKey() throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		kg.init(128);
		SecretKey sk = kg.generateKey();
		return sk.getEncoded();
	}
	
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		SecretKey sk = createKey(key);
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, sk);
        return cipher.doFinal(data);
	}
	
	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		SecretKey sk = createKey(key);
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, sk);
		return cipher.doFinal(data);
	}
	
}
