/*
 * Unchecked exception whose only constructor hands a message to RuntimeException.
 */
package com.qq.taf.jce;

public class JceException extends RuntimeException {

	public JceException(String pString) {
		super(pString);
	}
}
