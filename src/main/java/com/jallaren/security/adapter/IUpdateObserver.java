/*
 * Observer handed to VirusDbUpdateHandler by AntiVirusAdapter.updateDB.
 */
package com.jallaren.security.adapter;

public interface IUpdateObserver {

	public void onFinished(int succesState);

	public void onStartUpdate();
}
