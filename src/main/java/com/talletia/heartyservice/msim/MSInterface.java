/*
 * Abstracts dual-SIM telephony behind app-side SIM indices. It covers identity and readiness
 * queries, sending SMS through a chosen SIM, and converting between those indices and the
 * platform's subscription or call-log identifiers. It also names the subscription columns of the
 * call-log and SMS providers.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.Intent;

public interface MSInterface {
	
	public boolean isMultiSim();
	
	public String getSubscriberId(int simId);
	
	public String getSimSerialNumber(int simId);
	
	public int getSimState(int simId);
	
	public boolean isAllSimReady();
	
	public int getFirstReadyId();
	
	public boolean hasSimReady();
	
	public String getSimOperator(int simId);
	
	public boolean sendTextMessage(String destAddr, String servCentAddr,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent,int simid);

    public int getDataSim(); 
    
    public int getSmsSubscription(Intent intent);
	
	public int getCallSubscription(Intent intent);
	
	public int getSmsSysId(int simid);
	
	/**
	 * Pairs with getSmsIdFromSys and getCallIdFromSys, which map platform identifiers back to the
	 * app-side index.
	 */
	public int getSysSimId(int simid);
	
	public int getCallIdFromSys(String CallSysId);
	
	public int getSmsIdFromSys(int simid);
	public String getCallSysId(int simId);
	
	public String getSubscriptionId(int slot);
	
	public String getCallSubIdColumn();
	
	public String getSmsSubIdColumn();
	
	public boolean extendedCallBroadcast();
	public int getCalllogColumnDefaultValue();
	public int getSmsColumnDefaultValue();
	
	public boolean isQCQrdVersion();
}
