package com.talletia.heartyservice.net;

/**
 * Negative UIDs mark traffic from removed apps and from tethering.
 */
public class TrafficStats {
	
	/**
	 * Special UID value used when app has been deleted.
	 */
	public static final int UID_REMOVED = -4;

	/**
	 * Special UID value used for tethering data.
	 */
	public static final int UID_TETHERING = -5;
}
