/*
 * XORs every byte with 110 in place and returns the same array; because x^110^110 equals x, encode
 * and decode are identical.
 */
package com.jallaren.codec;

public class XorCipher {
	
	// 编码
	public static byte[] xorEncode(byte[] bts) {
		int len = bts.length;
		for (int i = 0; i < len; i++) {
			bts[i] = (byte) (bts[i] ^ 110);
		}
		
		return bts;
	}
	
	// 解码
	public static byte[] xorDecode(byte[] bts) {
		int len = bts.length;
		for (int i = 0; i < len; i++) {
			bts[i] = (byte) (bts[i] ^ 110);
		}
		return bts;
	}
	
}
