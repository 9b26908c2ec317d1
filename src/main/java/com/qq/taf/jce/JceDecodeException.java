/*
 * Unchecked exception that passes its message string straight to RuntimeException.
 */
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {

	public JceDecodeException(String pString) {
		super(pString);
	}
}
