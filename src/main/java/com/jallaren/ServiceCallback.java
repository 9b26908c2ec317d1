/*
 * Declares call-event, message and status callbacks that implementers must supply.
 */
package com.jallaren;

public interface ServiceCallback{
	public boolean onEvent(int state, String phoneNumber, int subscription);
	public boolean onMessage(String from, int type, int subscription);
	public int getStatus();
}
