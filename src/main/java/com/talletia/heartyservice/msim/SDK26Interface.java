/*
 * Implements MSInterface for dual-SIM devices by reaching platform telephony calls, mostly hidden
 * ones, through reflection. App-side SIM indices 0 and 1 are slot indices. getSysSimId turns a
 * slot into a subscription id before most TelephonyManager and SmsManager calls, and
 * getSimIdfromSys turns a subscription id back into a slot. Call-log identities are the slot
 * number plus one on MTK platforms and ICCIDs elsewhere. Most methods catch failures, log them and
 * fall back to a fixed value such as null, "", 0, -1 or -1000.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.lang.reflect.Method;

public class SDK26Interface implements MSInterface {
	private Context mContext = null;
	private static final	String TAG = "SDK26Interface";
	/**
	 * Number of slots scanned by the readiness methods; slots are indexed 0 and 1.
	 */
	private static final int SIM_NUM = 2;
	
	/**
	 * Probes the hidden TelephonyManager.isMultiSimEnabled through reflection using the
	 * application-wide context rather than mContext; any exception, including a missing method,
	 * yields false.
	 */
	public static boolean checkType(){
		try
		{
	        TelephonyManager  t = (TelephonyManager )HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SERVICE);		    
	        Method invokeMethod = TelephonyManager.class.getMethod("isMultiSimEnabled");
	        Object result = invokeMethod.invoke(t);
	        return (Boolean) result;
		}catch(Exception e){}
		return false;
	}

	public SDK26Interface(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Fixed to true, so isAllSimReady always scans both slots and getCallSubscription always
	 * resolves a slot.
	 */
	public boolean isMultiSim() {
		return true;
	}

	
	/**
	 * Negative indices are clamped to slot 0, the slot is translated to a subscription id, and the
	 * hidden getSubscriberId(int) is invoked; null comes back when any step throws.
	 */
	public String getSubscriberId(int simId){
		if(simId < 0){
			simId = 0;
		}
		String result = null;
		try{
			int sysid = getSysSimId(simId);
	        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        Method invokeMethod = TelephonyManager.class.getMethod("getSubscriberId",int.class);
	        result = (String)invokeMethod.invoke(telMgr, sysid);	
		}catch(Exception e){
			Log.i(TAG, "get sub scriber id failed:" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Unlike the other getters, the index is passed straight to getSimState(int) as a slot without
	 * translation. On failure it returns 0, which is TelephonyManager.SIM_STATE_UNKNOWN, so a
	 * broken lookup counts as not ready.
	 */
	public int getSimState(int simId){
		if(simId < 0){
			simId = 0;
		}	
		int result = 0;
		try{
	        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        Method invokeMethod = TelephonyManager.class.getMethod("getSimState",int.class);
	        result = (Integer)invokeMethod.invoke(telMgr, simId);			
		}catch(Exception e){}
		return result;
	}
	
	/**
	 * Any slot that is not ready, including one whose state lookup failed, makes the result false.
	 */
	public boolean isAllSimReady(){
		if(!isMultiSim())
			return false;
		else
		{
			for (int i=0;i<SIM_NUM;i++){
				if(getSimState(i) != TelephonyManager.SIM_STATE_READY){
					return false;
				}
			}
			return true;
		}
	}	

	/**
	 * Returns the lowest ready slot, or -1 when neither is ready; for example, slot 0 absent and
	 * slot 1 ready gives 1.
	 */
	public int getFirstReadyId(){
		for (int i=0;i<SIM_NUM;i++){
			if(getSimState(i) == TelephonyManager.SIM_STATE_READY)
				return i;
		}			
		return -1;
	}
	
	public boolean hasSimReady(){
		for (int i=0;i<SIM_NUM;i++){
			if(getSimState(i) == TelephonyManager.SIM_STATE_READY)
				return true;
		}				
		return false;
	}
	
	public String getSimSerialNumber(int simId){
		if(simId < 0){
			simId = 0;
		}	
		String result = null;
		try{
			int sysid = getSysSimId(simId);
	        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	        Method invokeMethod = TelephonyManager.class.getMethod("getSimSerialNumber",int.class);
	        result = (String)invokeMethod.invoke(telMgr, sysid);
		}catch(Exception e){
			Log.i(TAG, "get sim serial number failed:" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Negative ids are not clamped here, and failure returns an empty string instead of null.
	 */
	public String getSimOperator(int simId) {
		String mSid = "";
		try{
			int sysid = getSysSimId(simId);
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			Method invokeMethod = TelephonyManager.class.getMethod("getSimOperator",int.class);
			mSid = (String)invokeMethod.invoke(tm, sysid);	
		}catch(Exception e){			
			Log.i(TAG, "get sim operator failed:" + e.getMessage());
		}
		return mSid;
	}
	
	/**
	 * Picks the per-subscription SmsManager factory by name, trying getSmsManagerForSubscriber
	 * first and getSmsManagerForSubscriptionId only if that name is absent. The factory is static,
	 * hence the null receiver. True means the message was handed to SmsManager, not that it was
	 * delivered.
	 */
	public boolean sendTextMessage(String destAddr, String servCentAddr,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent,int simid){
		
		try {
			int sysid = getSysSimId(simid);
			Log.v("jdoe","SDK22Interface sendTextMessage "+sysid+":"+sysid);
			Method smsManagerMethod = null;
			try 
			{
				smsManagerMethod = SmsManager.class.getMethod("getSmsManagerForSubscriber",int.class);
				Log.v("jdoe","SDK22Interface smsManagerForSubscriber ....");
			} 
			catch (NoSuchMethodException e) 
			{
				smsManagerMethod = SmsManager.class.getMethod("getSmsManagerForSubscriptionId",int.class);
				Log.v("jdoe","SDK22Interface getSmsManagerForSubscriptionId ....");
			}			
			SmsManager smsManager = (SmsManager)smsManagerMethod.invoke(null,sysid);
			smsManager.sendTextMessage(destAddr, servCentAddr, text, sentIntent, deliveryIntent);
		    return true;			
		} catch (Exception e) {
			Log.i(TAG, "sendTextMessage failed:" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Returns the phone id of the default data subscription, or -1 if the service or the hidden
	 * method is unavailable.
	 */
	public int  getDataSim(){
		Log.i(TAG, "getDataSim");
		// SubscriptionManager.getDefaultDataPhoneId is hidden, so it is called by reflection
    	int id = -1;
        try {
            Class SubscriptionManagerClazz = Class.forName("android.telephony.SubscriptionManager");
            Object subManager = HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            Log.i(TAG, ""+subManager.getClass());
            Method method = SubscriptionManagerClazz.getMethod("getDefaultDataPhoneId");  
            id = (Integer)method.invoke(subManager); 
        } catch (Exception e) {
        	Log.i(TAG, "getDataSim____"+ e.toString());
        }
        return id;
    }
	
	public boolean extendedCallBroadcast(){
		return false;	
		
	}
	public int getCalllogColumnDefaultValue(){
		return 1;
	}
	public int getSmsColumnDefaultValue(){
		return 0;
	}

	/**
	 * Reads the subscription id from the "subscription" extra. When the extra is missing, the
	 * -1000 default falls outside the range getSimIdfromSys accepts, so the result is -1.
	 */
	@Override
	public int getSmsSubscription(Intent intent){	
		int sim_id = intent.getIntExtra("subscription", -1000);  
		int result = getSimIdfromSys(sim_id);  
		Log.i(TAG,"getSimIdFormSmsIntent "+sim_id+":"+result);						   
		return result;
	}
	
	// A ringing state on slot 0 means the call came in on SIM 0, otherwise SIM 1 is assumed
	@Override
	public int getCallSubscription(Intent intent){
		int result = -1;
		if(isMultiSim()){
			// If the slot-0 lookup fails, getIncomingCallState returns 0, which equals
			// CALL_STATE_IDLE, so the call is attributed to SIM 1.
			int state = getIncomingCallState(0);
			if(state == TelephonyManager.CALL_STATE_RINGING){
				result = 0;
			}else{
				result = 1;
			}					
			Log.i(TAG,"getSimIdFormCallIntent "+result);	
		}
		return result;
	}
	
	/**
	 * Builds the call-log identity for a slot, and out-of-range slots become 0. MTK uses the slot
	 * plus one as text (slot 1 gives "2"). Other platforms use the ICCID of the active
	 * subscription, or "0" when the slot has none.
	 */
	public String  getCallSysId(int simId){
		String sysId = "0";
		if(simId < 0 || simId > 1)
			simId = 0;
		
		if(PortFunction.isMTKPlat())
		{
			sysId = "" + (simId +1);
		}
		else
		{
			SubscriptionManager sm = (SubscriptionManager)HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			if(sm != null){
				SubscriptionInfo subscriptionInfo = sm.getActiveSubscriptionInfoForSimSlotIndex(simId);
				if(subscriptionInfo != null){
					sysId = subscriptionInfo.getIccId();
				}
			}
		}
		return sysId;
	}
	
	public int getSmsSysId(int simid){
		return getSysSimId(simid);
	}
	
	/**
	 * Inverse of getCallSysId. On MTK "2" becomes 1, and a non-numeric string makes
	 * Integer.valueOf throw NumberFormatException out of this method. Elsewhere the ICCID is
	 * matched against slots 0 and 1; slot 1 wins if both match, and an unmatched value falls back
	 * to 0.
	 */
	public int getCallIdFromSys(String subscription){
		Log.i(TAG, "getCallIdFromSys  --- subscription ="+ subscription);
		int ret = 0;
		if(PortFunction.isMTKPlat())
		{
			ret = Integer.valueOf(subscription).intValue();
			ret = ret - 1;
		}
		else
		{
			SubscriptionManager sm = (SubscriptionManager)HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			if(sm != null){
				SubscriptionInfo sim1 = sm.getActiveSubscriptionInfoForSimSlotIndex(0);
				SubscriptionInfo sim2 = sm.getActiveSubscriptionInfoForSimSlotIndex(1);
				if(sim1 != null &&(subscription.equals(sim1.getIccId()))){
					ret = 0;
				}
				if(sim2 != null &&(subscription.equals(sim2.getIccId()))){
					ret = 1;
				}
			}
		}
		return ret;
	}
	
	public int getSmsIdFromSys(int simid){		
		return getSimIdfromSys(simid);
	}
	
	/**
	 * Non-MTK platforms use the standard subscription_id column. On MTK the call log is queried
	 * with _id=-1 so that only the column layout comes back, and StandardInterfaceUtils picks the
	 * column name from that cursor using the privacy call-log mode name.
	 */
	public String getCallSubIdColumn()
	{
		Log.i(TAG, "getCallSubIdColumn");
		String subIdColumn = "subscription_id";
		
		if(PortFunction.isMTKPlat())
		{
			Cursor cursor = HeartyServiceApp.getDefault().getContentResolver()
			.query(CallLog.Calls.CONTENT_URI, null, "_id=-1", null, null);
			if(cursor != null) {
  			subIdColumn = StandardInterfaceUtils.getDBColumnName(cursor,PrivacyFacade.getCallogModeName());
  			cursor.close();
  		}
		}
		Log.i(TAG, "CallSubIdColumn="+subIdColumn);
		return subIdColumn;
	}
	
	public String getSmsSubIdColumn(){
		Log.v("xxxxxx","getSmsSubIdColumn  "+Build.PRODUCT);
		return "sub_id";
	}
	
	/**
	 * Reads the SMS provider's column names and returns whichever of sub_id or phone_id appears
	 * first. It returns "" when neither exists or the query fails. The selection _id > -1 matches
	 * every row, though only the names are used.
	 */
	public String getSMSCardIDField()
	{
		Cursor cur = null;
		int id = -1;
		String idKey = "";
		try{
			ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
			cur = resolver.query(Telephony.Sms.CONTENT_URI
				, null
					, "_id > " + id, null, 
				"date asc");
			
			String keys[] = null;
			if(cur != null)
				keys = cur.getColumnNames();
			
			if(keys != null)
			{
				for(String k:keys)
				{
					if("sub_id".equals(k) || "phone_id".equals(k)){
						idKey = k;
						break;
					}
				}
			}
		}catch(Exception e){
			
		}finally
		{
			if(cur != null)
				cur.close();
		}
		Log.v("mlxx", "id key="+ idKey);
		return idKey;
	}
	
	/**
	 * Turns a subscription id into a slot via the hidden static SubscriptionManager.getSlotIndex.
	 * Inputs at or below -1000, which include getSysSimId's no-subscription value and the
	 * missing-extra default, skip the call and give -1.
	 */
	private int getSimIdfromSys(int sim_id)
	{		 
		int result = -1;
		 if(sim_id >-1000 && sim_id <Integer.MAX_VALUE)
		 {
			 Log.i(TAG," getSimIdfromSys sysSimId="+sim_id);
			 Object[] args = {sim_id};
			 result = (Integer)LoadMethodEx.invokeStaticMethod("android.telephony.SubscriptionManager",
					 "getSlotIndex", args);		 
			 Log.i(TAG," getSimIdfromSys simId="+result);
		 }
		 else
		 {
			 Log.i(TAG," getSimIdfromSys -1");
		 }
		 return result;
	}
	
	/**
	 * Turns a slot into a subscription id through the hidden static SubscriptionManager.getSubId,
	 * which returns an array. The first entry is used, and -1000 comes back when the array is null
	 * or empty, a value getSimIdfromSys rejects.
	 */
	public int getSysSimId(int simId)
	{
		int result = -1000;	
		Log.i(TAG,"getSysSimId simId=" + simId);
		Object[] args = {simId};
		int [] sysId = (int[])LoadMethodEx.invokeStaticMethod("android.telephony.SubscriptionManager",
				"getSubId", args);
		if(sysId != null && sysId.length > 0)
		{
			result = sysId[0];	
		}				
		Log.i(TAG,"getSysSimId sysSimId=" + result);				 
		return result; 
	}
	
	/**
	 * Obtains the phone service binder from ServiceManager, wraps it with
	 * ITelephony.Stub.asInterface and calls getCallStateForSlot; 0 is returned on any failure.
	 */
	private int getIncomingCallState(int simId){
		int result = 0;     
		try {             
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");             
			Method getService = serviceManager.getMethod("getService",  String.class);             
			Object phoneService = getService.invoke(null, "phone");             
			Class<?> stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");             
			if(stub != null){
				Class<?> iBinder = Class.forName("android.os.IBinder");                 
				Method asInterface = stub.getDeclaredMethod("asInterface", iBinder);                 
				Object iTelephony = asInterface.invoke(null, phoneService);                 
				Method getCallStateForSubscriber = iTelephony.getClass().getMethod("getCallStateForSlot", int.class);                 
				result = (Integer) getCallStateForSubscriber.invoke(iTelephony, simId);             
			} 
		}
		catch (Exception e)
		{            
			Log.e(TAG, "getIncomingCallState exception:"+e.toString());
		}
		return result;
	}

	public boolean isQCQrdVersion(){
	    return false;
	}

	/**
	 * Returns the ICCID of the active subscription in the slot, or "" when there is none; unlike
	 * getCallSysId, the slot is not clamped and no MTK branch applies.
	 */
	@Override
	public String getSubscriptionId(int slot) {
		String ret="";
		SubscriptionManager sm = (SubscriptionManager)HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		if(sm != null){
			SubscriptionInfo subscriptionInfo = sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
			if(subscriptionInfo != null){
				ret = subscriptionInfo.getIccId();
			}
		}
		return ret;
	}
}
