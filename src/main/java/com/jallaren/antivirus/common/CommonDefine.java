package com.jallaren.antivirus.common;

/**
 * Constants of this antivirus build sent to the servers.
 */
public class CommonDefine {

	/** The edition id the antivirus requests and cloud scans carry. */
	public static final String ANTIVIRUS_VERID = "1";
}
