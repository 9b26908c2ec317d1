/*
 * Implements MSInterface for multi-SIM devices where SubscriptionManager maps slots to long
 * subscription ids. checkType accepts a device only when TelephonyManager reports multi-SIM and
 * SubscriptionManager.getSlotId(long) resolves. Most per-slot getters first turn the zero-based
 * slot into a subscription id with getSysSimId, then pass it to a long-keyed TelephonyManager or
 * SmsManager method found by reflection. getSimIdfromSys maps the other way for SMS intents and
 * the data SIM. Failures are mostly logged and turned into null, empty text, -1 or false.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.lang.reflect.Method;

public class SDK21Interface implements MSInterface{
	private static final String TAG = "SDK21Interface";
	private static final int SIM_NUM = 2;
	
	private Context mContext;
	
	public static boolean checkType() {
        try {
    		// Static, so it reads TelephonyManager through the application singleton rather than
    		// mContext.
    		TelephonyManager tm = (TelephonyManager)HeartyServiceApp.getDefault().getSystemService(Context.TELEPHONY_SERVICE);
    		Method m_isMultiSim = TelephonyManager.class.getMethod("isMultiSimEnabled");
    		boolean multisim = ((Boolean)m_isMultiSim.invoke(tm)).booleanValue(); 

    		if (multisim) {
    			Class<?> SubscriptionManager = Class.forName("android.telephony.SubscriptionManager");	
    			SubscriptionManager.getMethod("getSlotId",long.class);//just to check if hidden method "getSlotId" exist.
            	return true;
    		} else {
    			return false;
    		}
        } catch (Exception e) {
        	// Any failure, including a missing method, rejects this implementation.
        	return false;
        }
    }
	
	public SDK21Interface(Context context) {
		mContext = context;
	}

	public boolean isMultiSim() {
		// Hard-coded true, in line with checkType's multi-SIM requirement, so isAllSimReady and
		// getCallSubscription never take their single-SIM branch.
		return true;
	}
	
	public String getSubscriberId(int simid) {
		if (simid < 0)
			simid = 0;
		String org = null;
		try {
			// The slot is converted to a subscription id first; if the slot has none, the -1000
			// sentinel is passed to the platform call.
			long subid = getSysSimId(simid);
			
    		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			Method m_getSubscriberId = TelephonyManager.class.getMethod("getSubscriberId", long.class);
	    	org = (String)m_getSubscriberId.invoke(tm, subid);
		} catch (Exception e) {
			Log.i(TAG,"getSubscriberId failed:" + e.getMessage());
		}		
		return org;
	}

	public int getSimState(int simid) {
		if (simid < 0)
			simid = 0;
		int org = TelephonyManager.SIM_STATE_UNKNOWN;
		
		try {
    		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Unlike the other getters, SIM state is queried by slot index directly rather than by
			// subscription id.
			Method m_getSimState = TelephonyManager.class.getMethod("getSimState", new Class[]{int.class});	    	
	    	org = (Integer)m_getSimState.invoke(tm, simid);
		} catch (Exception e) {
		}
		return org;
	}

	public boolean isAllSimReady() {
		if (isMultiSim()) {
			for (int i = 0; i < SIM_NUM; i++) {
				if (getSimState(i) != TelephonyManager.SIM_STATE_READY)
					return false;
			}
			return true;
		}
		return false;
	}
	
	public int getFirstReadyId() {
		for (int i = 0; i < SIM_NUM; i++) {
			if (getSimState(i) == TelephonyManager.SIM_STATE_READY)
				return i;
		}
		return -1;
	}
	
	public boolean hasSimReady() {
		for (int i = 0; i < SIM_NUM; i++) {
			if (getSimState(i) == TelephonyManager.SIM_STATE_READY)
				return true;
		}
		return false;
	}

	public String getSimSerialNumber(int simid) {
		if (simid < 0)
			simid = 0;
		String org = null;
		try {
			long subid = getSysSimId(simid);
			
    		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			Method m_getSubscriberId = TelephonyManager.class.getMethod("getSimSerialNumber", long.class);
	    	org = (String)m_getSubscriberId.invoke(tm, subid);
		} catch (Exception e) {
			Log.i(TAG,"getSimSerialNumber failed:" + e.getMessage());
		}		
		return org;
	}
	
	public boolean sendTextMessage(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int simid) {
		boolean sms_sent = false;
		try {
			long subid = getSysSimId(simid);
			
			// Obtains the SmsManager bound to the subscription, then sends through its plain
			// five-argument sendTextMessage.
			Method m_getDefault = SmsManager.class.getMethod("getSmsManagerForSubscriber", long.class);
	    	SmsManager smsManager = (SmsManager)m_getDefault.invoke(null, subid);
	    	smsManager.sendTextMessage(destinationAddress,scAddress,text,sentIntent,deliveryIntent);
	    	
	    	// Reached only if nothing threw; any failure is logged and the method returns false.
	    	sms_sent = true;
		} catch (Exception e) {
			Log.i(TAG,"sendTextMessage failed:" + e.getMessage());
		}
		return sms_sent;
	}
	
	public int getDataSim() {
		int simid = -1;
		try { 
	        Class<?> subscriptionmanager = Class.forName("android.telephony.SubscriptionManager");
			Method m_getDefaultDataSubId = subscriptionmanager.getMethod("getDefaultDataSubId");
			// The default data subscription id is mapped back to a slot, and the result stays -1
			// if that fails.
			long subid = (Long)m_getDefaultDataSubId.invoke(null);
			simid = getSimIdfromSys(subid);
        } catch (Exception e) {
        	Log.i(TAG,"getDataSim failed:" + e.getMessage());
        }
		return simid;
	}

	public int getSmsSubscription(Intent intent) { 
		// The default -1000 falls outside the range getSimIdfromSys accepts, so a missing extra
		// yields slot -1.
		long subid = intent.getLongExtra("subscription", -1000);
		int simid = -1;
		try {
			simid = getSimIdfromSys(subid);
		} catch (Exception e) {
		}
		Log.i(TAG, "getSimIdFormSmsIntent " + subid + ":" + simid);
		return simid; 
	}

	public int getCallSubscription(Intent intent) {
		int simid = -1;
		if (isMultiSim()) {
	    	int st1 = getIncomingCallState(0);
	    	// getIncomingCallState returns the slot of the ringing SIM. A result of 0, including
	    	// any failure, picks slot 0, and any other value picks slot 1.
	    	if (st1 == 0)
	    		simid = 0;
	    	else
	    		simid = 1;
    		Log.i(TAG, "getSimIdFormCallIntent " + simid);
		}
		return simid;
	}
	
	public String getCallSysId(int simid) {
		// Call-log ids are one-based, so slot 0 becomes "1".
		return "" + (simid + 1);
	}
	
	public int getSmsSysId(int simid) {
		// When PortFunction.isMTKPlat is false, SMS rows store the subscription id; when it is
		// true they store the slot itself.
		if (!PortFunction.isMTKPlat()) {
			return getSysSimId(simid);
		} else {
			return simid;
		}
	}
	
	public int getCallIdFromSys(String callSysId) {
		int sysid = Integer.parseInt(callSysId);
		// Inverse of getCallSysId: "2" gives slot 1, and non-numeric text throws
		// NumberFormatException.
		return sysid - 1;
	}
	
	public int getSmsIdFromSys(int sysid) {
		int simid = sysid;
		// Lookup failures are swallowed and the raw id is kept as the slot.
		if (!PortFunction.isMTKPlat()) {
			try {
				simid = getSimIdfromSys(sysid);
			}  
			catch (Exception e) {
			}
		}
		return simid;
	}

	public String getCallSubIdColumn() {
		Log.i("SDK21Interface", "getCallSubIdColumn");
		// The _id=-1 selection targets an empty result; only the cursor's column set is inspected
		// to resolve the name.
		Cursor cursor = HeartyServiceApp.getDefault().getContentResolver()
					.query(CallLog.Calls.CONTENT_URI, null, "_id=-1",
					null, null);
		// "mode_id" is kept when the query returns a null cursor.
		String columnName = "mode_id";
		if (null != cursor) {
			columnName = StandardInterfaceUtils.getDBColumnName(cursor,PrivacyFacade.getCallogModeName());
	    	Log.d("SDK21Interface", "CallSubIdColumn=" + columnName);
	    	cursor.close();
		}   			
		return columnName;
	}

	public String getSmsSubIdColumn() {
		String columnName = "sub_id";
		Log.v("xxxxxx", "getSmsSubIdColumn  "+Build.PRODUCT);
		// The three listed product values store the SMS slot in "phone_id"; every other product
		// uses "sub_id".
		if (Build.PRODUCT.equals("P839A01")||Build.PRODUCT.equals("P894A02")||Build.PRODUCT.equals("P894A03")) {
			columnName = "phone_id";
			Log.v("xxxxxx", "getSmsSubIdColumn  "+"phone_id");
		} else {
			Log.v("xxxxxx", "getSmsSubIdColumn    "+"sub_id");
		}		
		return columnName;
	}
	
	public int getCalllogColumnDefaultValue() {
		// 1 pairs with the one-based call ids from getCallSysId.
		return 1;
	}
	
	public int getSmsColumnDefaultValue() {
		return 0;
	}
	
	public boolean extendedCallBroadcast(){
		return false;
	}
	
	public boolean isQCQrdVersion() {
		return false;
	}
	
    public String getSimOperator(int simid){
    	String org = "";
		try {
			long subid = getSysSimId(simid);
			
    		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			Method m_getSubscriberId = TelephonyManager.class.getMethod("getSimOperator", long.class);
	    	org = (String)m_getSubscriberId.invoke(tm, subid);
		} catch (Exception e) {
			Log.i(TAG,"getSimOperator failed:" + e.getMessage());
		}		
		return org;
    }
    
    public int getSysSimId(int simid) {
    	int subid = -1000;
    	// SubscriptionManager.getSubId(slot) returns an array whose first entry is narrowed to
    	// int; -1000 remains when the call yields null or an empty array.
    	long ret[] = (long[])LoadMethodEx.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", new Object[]{simid});
    	if (ret != null && ret.length > 0)
    		subid = (int)ret[0];
		return subid;
    }
    
    private int getSimIdfromSys(long subid) {
    	int simid = -1;
    	// Only ids above -1000 and below Long.MAX_VALUE are looked up, so the -1000 sentinel from
    	// getSysSimId or from an absent intent extra maps to -1.
    	if((subid > -1000) && (subid < Long.MAX_VALUE)){
   		    simid = (Integer) LoadMethodEx.invokeStaticMethod(
  		           "android.telephony.SubscriptionManager", "getSlotId",
  		             new Object[]{subid});
    	   	}
    	return simid;
    }
    
    private int getIncomingCallState(int simid) {
		int state = 0;
		try {
			Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
			Method m_getService = ServiceManager.getMethod("getService", String.class);
			// Uses the "phone" binder and asks it for the slot of the ringing SIM; state stays 0
			// when any step throws.
			Object phoneService = m_getService.invoke(null, "phone");

			Class ITelephonyStub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
			if (ITelephonyStub != null) {
				Class<?> IBinder = Class.forName("android.os.IBinder");
				Method m_asInterface = ITelephonyStub.getDeclaredMethod("asInterface", IBinder);
				
				Object iTelephony = m_asInterface.invoke(null, phoneService);
				Method m_getCallState = iTelephony.getClass().getMethod("getRingingCallSimCardSlodId");
				state = (Integer) m_getCallState.invoke(iTelephony);
			}
		} catch (Exception e) {
			Log.i(TAG,"getIncomingCallState failed:" + e.getMessage());
		}				
		return state;
	}

	/**
	 * The platform's subscription id of the slot, as text.
	 */
	public String getSubscriptionId(int slot) {
		return String.valueOf(getSysSimId(slot));
	}
}
