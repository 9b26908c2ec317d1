/*
 * Bundles an AntiVirusService and an AirPushService behind one service lifecycle: the constructor
 * builds both from the same context and intent, onCreate starts both, onStartCommand forwards to
 * both, and onDestroy releases the antivirus core.
 */
package com.jallaren.security.adapter;

import android.content.Context;
import android.content.Intent;

import com.jallaren.NqAdapter;
import com.jallaren.ap.AirPushService;
import com.jallaren.antivirus.AntiVirusService;

public class AntivirusServiceCoreAdapter extends NqAdapter {
	
	private AntiVirusService mAntiusServiceCore;
	private AirPushService airPushService;

	public AntivirusServiceCoreAdapter(Context service,Intent intent,AntivirusServiceInterface avInterface) {
		mAntiusServiceCore = new AntiVirusService(service, intent,avInterface);
		airPushService = new AirPushService(service, intent);
	}

	public void onCreate() {
		mAntiusServiceCore.start();
		airPushService.start();
	}

	public void onDestroy() {
		mAntiusServiceCore.release();
	}
	
	/**
	 * 
	 * @param intent
	 * @param flags
	 * @param startId
	 * @return
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		airPushService.onStartCommand(intent, flags, startId);
		// The air push service handles the intent first; the returned value comes from the
		// antivirus core alone.
		return mAntiusServiceCore.onStartCommand(intent, flags, startId);
	}
	
}
