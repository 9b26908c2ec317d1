/*
 * Adapts the dual-SIM interface to a telephony stack that is reached mostly through reflection.
 * Slot indices 0 and 1 are turned into platform subscription ids with
 * SubscriptionManager.getSubId, and turned back into slots with getSlotId. Each per-SIM query or
 * SMS send looks up a hidden per-subscription method when it is called. checkType can be called
 * before construction to test whether multi-SIM is enabled and getDefaultDataSubId exists. The
 * only instance state is the Context passed to the constructor, though some methods use
 * HeartyServiceApp's context instead.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.lang.reflect.Method;

public class SDK22Interface implements MSInterface {
	private static final String TAG = "SDK22Interface";
	
	/**
	 * Bounds the slot loops in isAllSimReady, getFirstReadyId and hasSimReady, so only slots 0 and
	 * 1 are examined.
	 */
	private static final int SIM_NUM = 2;

	private Context mContext;

	/**
	 * Returns true only when isMultiSimEnabled reports true and SubscriptionManager exposes
	 * getDefaultDataSubId. A missing class or method, or a null result, goes to the catch, and a
	 * false result falls through; both end in false.
	 */
	public static boolean checkType() {
		try {
			TelephonyManager tm = (TelephonyManager) HeartyServiceApp
					.getDefault().getSystemService(Context.TELEPHONY_SERVICE);
			Method isMultiSimEnabled = TelephonyManager.class
					.getMethod("isMultiSimEnabled");

			if ((Boolean) isMultiSimEnabled.invoke(tm)) {
				// Only supported when SubscriptionManager provides getDefaultDataSubId.
				Class<?> subscriptionManagerClass = Class
						.forName("android.telephony.SubscriptionManager");
				// The looked-up method is thrown away. Only the NoSuchMethodException matters
				// here, because it turns the answer into false.
				subscriptionManagerClass
						.getMethod("getDefaultDataSubId");
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public SDK22Interface(Context context) {
		mContext = context;
	}

	@Override
	public boolean isMultiSim() {
		return true;
	}

	@Override
	public String getSubscriberId(int simId) {
		// Negative indices are clamped to slot 0, so -1 reads the first SIM.
		if (simId < 0)
			simId = 0;
		String ret = null;
		try {
			// From here simId holds a subscription id, not a slot. If getSubId found nothing,
			// -1000 is what reaches the hidden method.
			simId = getSysSimId(simId);
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method getSubscriberId = TelephonyManager.class.getMethod(
					"getSubscriberId", int.class);
			ret = (String) getSubscriberId.invoke(tm, simId);
		} catch (Exception e) {
			Log.i(TAG, "get sub scriber id failed:" + e.getMessage());
		}
		return ret;
	}

	@Override
	public int getSimState(int simId) {
		if (simId < 0)
			simId = 0;
		int ret = TelephonyManager.SIM_STATE_UNKNOWN;
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method getSimState = TelephonyManager.class.getMethod(
					"getSimState", int.class);
			// Unlike the other per-SIM queries, this passes the slot index to getSimState(int)
			// without translating it. Any exception leaves SIM_STATE_UNKNOWN as the result.
			ret = (Integer) getSimState.invoke(tm, simId);
		} catch (Exception e) {

		}
		return ret;
	}

	@Override
	public boolean isAllSimReady() {
		if (isMultiSim()) {
			// True only when both slot 0 and slot 1 report SIM_STATE_READY. For example, slot 1
			// reporting ABSENT gives false.
			for (int i = 0; i < SIM_NUM; i++) {
				if (getSimState(i) != TelephonyManager.SIM_STATE_READY) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int getFirstReadyId() {
		// Slot 0 is checked before slot 1, so the lower ready index wins. The result is -1 when
		// neither slot is ready.
		for (int i = 0; i < SIM_NUM; i++) {
			if (getSimState(i) == TelephonyManager.SIM_STATE_READY) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public boolean hasSimReady() {
		for (int i = 0; i < SIM_NUM; i++) {
			if (getSimState(i) == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getSimSerialNumber(int simId) {
		if (simId < 0)
			simId = 0;
		String ret = null;
		try {
			simId = getSysSimId(simId);
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method getSubscriberId = TelephonyManager.class.getMethod(
					"getSimSerialNumber", int.class);
			ret = (String) getSubscriberId.invoke(tm, simId);
		} catch (Exception e) {
			Log.i(TAG, "get sim serial number failed:" + e.getMessage());
		}
		return ret;
	}

	@Override
	public boolean sendTextMessage(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int subscription) {
		try {
			// The subscription parameter is a slot index and is translated to a subscription id
			// first.
			int simId = getSysSimId(subscription);
			
			Log.v("msimdebug", "SDK22Interface sendTextMessage "+ simId + ":" + simId);
			Method smsManagerForSubscriber = null;
			// getSmsManagerForSubscriber is tried first and getSmsManagerForSubscriptionId is the
			// fallback. If neither exists, the second NoSuchMethodException reaches the outer
			// catch and the method returns false.
			try {
				smsManagerForSubscriber = 
						SmsManager.class.getMethod("getSmsManagerForSubscriber",int.class);
				Log.v("msimdebug", "SDK22Interface smsManagerForSubscriber ....");
			} catch (NoSuchMethodException e) {
				smsManagerForSubscriber = 
						SmsManager.class.getMethod("getSmsManagerForSubscriptionId", int.class);
						Log.v("msimdebug", "SDK22Interface getSmsManagerForSubscriptionId ....");
			}
			SmsManager smsManager = 
					(SmsManager) smsManagerForSubscriber.invoke(null, simId);
			smsManager.sendTextMessage(destinationAddress, scAddress, text,
					sentIntent, deliveryIntent);
			// True only means the request was handed to SmsManager; the send and delivery outcomes
			// arrive through sentIntent and deliveryIntent.
			return true;
		} catch (Exception e) {
			Log.i(TAG, "sendTextMessage failed:" + e.getMessage());
		}
		return false;
	}

	@Override
	public int getDataSim() {
		Log.i(TAG, "getDataSim");
		int currentDataSimId = -1;
		try {
			Class<?> subscriptionManagerClazz = Class
					.forName("android.telephony.SubscriptionManager");
			Method m = subscriptionManagerClazz
					.getMethod("getDefaultDataSubId");
			
			// The default data subscription id is mapped back to a slot. Any reflection failure,
			// or an id outside getSimIdfromSys's range, leaves -1.
			int dataSimSysId = (Integer) m.invoke(null);
			currentDataSimId = getSimIdfromSys(dataSimSysId);
			
		} catch (Exception e) {
			Log.i(TAG, "getDataSim"+"____"+ e.toString());
		}
		return currentDataSimId;
	}

	@Override
	public int getSmsSubscription(Intent intent) {
		// The -1000 default lies outside the range getSimIdfromSys accepts, so an intent without
		// the "subscription" extra yields -1.
		int sub = intent.getIntExtra("subscription",
				-1000);
		int simId = getSimIdfromSys(sub);
		Log.i(TAG, "getSimIdFormSmsIntent " + sub + ":" + simId);
		return simId;
	}

	@Override
	public int getCallSubscription(Intent intent) {
		int simId = -1;
		if (isMultiSim()) {
			// The ringing SIM is the first slot if it rings, otherwise the second one.
			int slot = 0;
			// Only slot 0 is queried. Any other state, including the IDLE reported when the query
			// fails, assigns the call to slot 1.
			if (getIncomingCallState(slot) == TelephonyManager.CALL_STATE_RINGING) {
				simId = 0;
			} else {
				simId = 1;
			}
			Log.i(TAG, "getSimIdFormCallIntent " + simId);
		}
		return simId;
	}

	@Override
	public String getCallSysId(int simId) {
		// Call ids are one-based text: slot 0 becomes "1" and slot 1 becomes "2". getCallIdFromSys
		// reverses this.
		return "" + (simId + 1);
	}
	
	@Override
	public int getSmsSysId(int simId) {
		// When PortFunction.isMTKPlat() is true the slot index is used as it is; otherwise it is
		// translated to a subscription id. getSmsIdFromSys mirrors this choice.
		return PortFunction.isMTKPlat() ? simId : getSysSimId(simId);
	}

	@Override
	public int getCallIdFromSys(String callSysId) {
		// For example, "2" gives 1. Non-numeric text makes parseInt throw NumberFormatException,
		// which is not caught here.
		int sub = Integer.parseInt(callSysId);
		Log.i(TAG, "callhungup getCallIdFromSys  --- id ="+sub);
		return sub - 1;
	}

	@Override
	public int getSmsIdFromSys(int sub) {
		return PortFunction.isMTKPlat() ? sub : getSimIdfromSys(sub);
	}

	@Override
	public String getCallSubIdColumn() {
		Log.i(TAG, "getCallSubIdColumn");
		// This fallback is returned when the call log query yields a null cursor.
		String CallSubIdColumn="mode_id";
		// The query exists only so its cursor exposes the call log's column names; the selection
		// is not meant to fetch rows.
		Cursor cursor=HeartyServiceApp.getDefault().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls._ID+"=-1", null, null);
		if(cursor!=null)
		{
			CallSubIdColumn=StandardInterfaceUtils.getDBColumnName(cursor,PrivacyFacade.getCallogModeName());
			Log.d(TAG,"CallSubIdColumn="+CallSubIdColumn);
			cursor.close();
		}
		return CallSubIdColumn;
	}

	@Override
	public String getSmsSubIdColumn() {

		Log.v("xxxxxx", "getSmsSubIdColumn  "+android.os.Build.PRODUCT);
		
		// Some products store the SIM of an SMS in "phone_id" instead of "sub_id".
		if (Build.VERSION.SDK_INT == 22
				&& 
				(Build.PRODUCT.equals("P839A01")
				|| Build.PRODUCT.equals("P894A02")
				|| Build.PRODUCT.equals("P894A03")))
		{
			return "phone_id";
		}
		
		return "sub_id";
	}

	@Override
	public boolean extendedCallBroadcast() {
		return false;
	}

	@Override
	public int getCalllogColumnDefaultValue() {
		return 1;
	}

	@Override
	public int getSmsColumnDefaultValue() {
		return 0;
	}

	@Override
	public boolean isQCQrdVersion() {
		return false;
	}

	@Override
	public String getSimOperator(int simId) {
		// Unlike getSubscriberId, negative indices are not clamped here. On failure the result is
		// an empty string rather than null.
		String ret = "";
		try {
			simId = getSysSimId(simId);
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method getSubscriberId = TelephonyManager.class.getMethod(
					"getSimOperator", int.class);
			ret = (String) getSubscriberId.invoke(tm, simId);
		} catch (Exception e) {
			Log.i(TAG, "get sim operator failed:" + e.getMessage());
		}
		return ret;
	}

	@Override
	public int getSysSimId(int simId) {
		Log.i(TAG, "getSysSimId simId=" + simId);

		// -1000 marks "no subscription". getSimIdfromSys rejects it because its lower bound is
		// exclusive.
		int sysSimId = -1000;
		Object args[] = { simId };
		// getSubId returns an array of ids for the slot, and only the first is used. For example,
		// slot 1 returning [3] gives 3, while a null or empty array keeps -1000.
		int sysSimIDs[] = (int[]) LoadMethodEx.invokeStaticMethod("android.telephony.SubscriptionManager","getSubId",args);

		if (sysSimIDs != null && sysSimIDs.length > 0) {
			sysSimId = sysSimIDs[0];
		}
		
		Log.i(TAG, "getSysSimId sysSimId=" + sysSimId);
		return sysSimId;
	}

	private int getSimIdfromSys(int sysSimId) {
		int simId = -1;
		// Only values strictly between -1000 and Integer.MAX_VALUE reach getSlotId; both bounds
		// map straight to -1.
		if(-1000 < sysSimId && sysSimId < Integer.MAX_VALUE){
			Log.i(TAG, " getSimIdfromSys sysSimId=" + sysSimId);
			Object args[] = { sysSimId };
			simId = (Integer) LoadMethodEx.invokeStaticMethod("android.telephony.SubscriptionManager","getSlotId",args);
			Log.i(TAG, " getSimIdfromSys simId=" + simId);
		}
		else{
			Log.i(TAG, " getSimIdfromSys -1");
		}
		return simId;
	}
	
	/**
	 * Queries every SMS row with _id above -1 only to read the column names. It returns whichever
	 * of "sub_id" or "phone_id" appears first in column order. If neither appears, the cursor is
	 * null or the query throws, it returns an empty string.
	 */
	public String getSMSCardIDField(){
		 
        String id="";
        Cursor cur = null;
        long sLastSMSId=-1;
        // Get All Sms
       try{
    	   cur = HeartyServiceApp.getDefault().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    null,
                    "_id"+" > " +(sLastSMSId),
                    null,
                    "date asc");
            String c[] = null;
            if(cur!=null)
            	c = cur.getColumnNames();
            if(null != c){
	            for (String k : c) {
	                if("sub_id".equals(k)||"phone_id".equals(k)) {
	                    id = k;
	                    break;
	                }
	            }
            }
       }catch(Exception e){
           
       }finally{
           // The cursor is closed whether the column scan succeeds or throws.
           if(cur!=null){
        	   cur.close();
           }
       }

        Log.v("mlxx", "id key="+id);
        return id;
	}
	
	/**
	 * Fetches the "phone" binder from ServiceManager and wraps it with
	 * ITelephony.Stub.asInterface. It then asks getCallStateForSubscriber about the slot's
	 * subscription id. Any failure is logged and reported as CALL_STATE_IDLE.
	 */
	private int getIncomingCallState(int slot) {  
        try {  
            Method getServiceMethod = null;  
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");  
            getServiceMethod = serviceManager.getMethod("getService", String.class);  
            Object phoneService = getServiceMethod.invoke(null,"phone");  
            Class<?> iTelephonyStub = Class.forName("com.android.internal.telephony.ITelephony$Stub");  
            Object obj = null;
            if (iTelephonyStub != null) {  
                Class<?> IBinder = Class.forName("android.os.IBinder");  
                Method declaredMethod = iTelephonyStub.getDeclaredMethod("asInterface", IBinder);  
                obj = declaredMethod.invoke(null, phoneService);  
                Method method = obj.getClass().getMethod("getCallStateForSubscriber", int.class);
                int subId = getSysSimId(slot);
                return (Integer)method.invoke(obj, subId);  
            }  
        } catch (Exception e) {  
            Log.e(TAG, "getIncomingCallState exception:"+e.toString());
        }  
		return TelephonyManager.CALL_STATE_IDLE;
    }

	/**
	 * The platform's subscription id of the slot, as text.
	 */
	public String getSubscriptionId(int slot) {
		// A slot without a subscription comes back as the text "-1000".
		return String.valueOf(getSysSimId(slot));
	}
}
