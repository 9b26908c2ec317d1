/*
 * Exposes one native byte-array transform; its library loads when the class first initializes.
 */
package com.jallaren.cc;

public class NqCrypto {
	static {
		System.loadLibrary("NqCrypto");
	}
	
	public native static byte[] NqDecryptAndUncompress(byte[] bytes);
}
