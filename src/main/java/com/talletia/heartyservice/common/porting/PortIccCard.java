/*
 * Constants for reading SIM card state from an intent: the extra key that holds the state and the
 * string values that state can take.
 */
package com.talletia.heartyservice.common.porting;

public interface PortIccCard {
	public static final String INTENT_KEY_ICC_STATE = "ss";
	final static String INTENT_VALUE_ICC_ABSENT = "ABSENT";
	final static String INTENT_VALUE_ICC_IMSI = "IMSI";
	final static String INTENT_VALUE_ICC_LOADED = "LOADED";
	final static String INTENT_VALUE_ICC_READY = "READY";
	final static String INTENT_VALUE_ICC_NOT_READY = "NOT_READY";
	final static String INTENT_VALUE_ICC_UNKNOWN = "UNKNOWN";
}
