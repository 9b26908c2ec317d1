/*
 * Callback passed through AntivirusServiceCoreAdapter into the AntiVirusService constructor.
 */
package com.jallaren.security.adapter;

public interface AntivirusServiceInterface {

	/**
	 * 检测到病毒的时候通知上层
	 */
	public void onFindVirus();
}
