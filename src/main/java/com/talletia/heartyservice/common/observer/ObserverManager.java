/*
 * Holds one shared list of observers and pushes a string message to them; setInfomation stores the
 * message and then calls update on each observer registered at that moment, in registration order.
 */
package com.talletia.heartyservice.common.observer;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager implements Observerable {

	private static volatile ObserverManager sInstance = null;
	
	private List<Observer> mList;
	private String mMessage;
	
	public static ObserverManager getInstance(){
		if(sInstance == null){
			synchronized (ObserverManager.class) {
				if(sInstance == null){
					sInstance = new ObserverManager();
				}
			}
		}
		return sInstance;
	}
	
	private ObserverManager(){
		mList = new ArrayList<Observer>();
	}
	
	@Override
	public void registerObserver(Observer o) {
		mList.add(o);
	}

	@Override
	public void removeObserver(Observer o) {
		mList.remove(o);
	}

	@Override
	public void clearObservers() {
		mList.clear();
	}

	@Override
	public void notifyObserver() {
		// Copying first lets an observer add or remove observers inside update without disturbing
		// this loop.
		List<Observer> snapshot = new ArrayList<Observer>(mList);
		for(int i = 0 ; i < snapshot.size(); i++){
			Observer oserver = snapshot.get(i);
			oserver.update(mMessage);
		}
		
	}
	
	public void setInfomation(String message){
		this.mMessage = message;
		notifyObserver();
	}


}
