/*
 * Registration and notification contract that ObserverManager implements for Observer callbacks.
 */
package com.talletia.heartyservice.common.observer;

public interface Observerable {
	
	public void registerObserver(Observer o);
	
	public void removeObserver(Observer o);
	
	public void clearObservers();
	
	public void notifyObserver();
}
