/*
 * Callback contract for events, messages and status, all implemented elsewhere.
 */
package com.jallaren;

public interface ServiceCallback{
	public boolean onEvent(int subServiceID, String paramStrings, int paramInt);
	public boolean onMessage(String from, int type, int subServiceID);
	public int getStatus();
}
