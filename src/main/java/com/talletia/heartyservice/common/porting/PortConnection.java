/*
 * Holds integer codes for how a caller's number is presented: allowed, restricted, unknown or
 * payphone.
 */
package com.talletia.heartyservice.common.porting;

public abstract class PortConnection {
	public static int PRESENTATION_ALLOWED = 1;
	public static int PRESENTATION_RESTRICTED = 2;
	public static int PRESENTATION_UNKNOWN = 3; 
	public static int PRESENTATION_PAYPHONE = 4;
}
