/*
 * Callback interface; ObserverManager passes its current message to update.
 */
package com.talletia.heartyservice.common.observer;

public interface Observer {

	public void update( String message);
	
}
