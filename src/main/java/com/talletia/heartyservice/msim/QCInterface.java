/*
 * Implements MSInterface for devices that expose android.telephony.MSimTelephonyManager. Every
 * telephony call goes through reflection, so the class still loads where those types are absent.
 * checkType probes for that class and also caches the call-log subscription column name in a
 * static field, which getCallSubIdColumn later reads; checkType must run first for the cached name
 * to apply. Per-slot queries catch reflection failures and fall back to null, SIM_STATE_UNKNOWN or
 * false, and the aggregate SIM checks loop over slots 0 and 1 through getSimState. Call-log ids
 * and column choices switch on isQrd, which looks for a SUBSCRIPTION field on CallLog.Calls.
 */
package com.talletia.heartyservice.msim;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class QCInterface implements MSInterface{
	private static final String TAG = "QCInterface";
	/**
	 * Slot count scanned by the aggregate readiness checks, so only slots 0 and 1 are ever
	 * queried.
	 */
	private static final int SIM_NUM = 2;
	
	private Context mContext;
	/**
	 * Filled only by checkType. Null means either there is no SUBSCRIPTION field or that field
	 * equals "sub_id", and in both cases getCallSubIdColumn falls back to the literal.
	 */
	private static String callSubidColumn = null;
	
	public static boolean checkType() {
		// Runs before the class probe, so the column cache is refreshed even when the method ends
		// up returning false.
		callSubidColumn = getCallSubidColumn();
		boolean ret = false;
		try {
			Class<?> MSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
			if (null != MSimTelephonyManager)
				ret = true;
		} catch (ClassNotFoundException exception) {
		}
		// False only when the class lookup throws ClassNotFoundException.
		return ret;
	}
	
	public QCInterface(Context context) {
		mContext = context;
	}

	public boolean isMultiSim() {
		try {
			Class<?> MSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
			Method m_getDefault = MSimTelephonyManager.getMethod("getDefault");
			Method m_isMultiSimEnabled = MSimTelephonyManager.getMethod("isMultiSimEnabled");
			
	    	// getDefault is static, so it is invoked with a null receiver to obtain the manager
	    	// instance.
	    	Object MSimTelephonyManagerObj = m_getDefault.invoke(null);
	    	boolean multi = (Boolean)m_isMultiSimEnabled.invoke(MSimTelephonyManagerObj);
	    	
	    	if(multi == true){
	    		return true;
	    	}			
		} catch (ClassNotFoundException e1) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (NoSuchMethodException e) {
		}
		// Any reflection failure or a disabled multi-SIM flag yields false, so callers treat an
		// unrecognised platform as single-SIM.
		return false;
	}
	
	public String getSubscriberId(int simid) {		
		// Negative slot ids are clamped to slot 0, so -1 queries the first SIM.
		if (simid < 0)
			simid = 0;
		String org = null;
		try {
			Class<?> MSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
			Method m_getDefault = MSimTelephonyManager.getMethod("getDefault");
			Method m_getSubscriberId = MSimTelephonyManager.getMethod("getSubscriberId", new Class[]{int.class});
			
	    	Object MSimTelephonyManagerObj = m_getDefault.invoke(null);
	    	org = (String)m_getSubscriberId.invoke(MSimTelephonyManagerObj, simid);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		// Null when any reflective step fails or the platform itself returns null.
		return org;
	}

	public int getSimState(int simid) {
		if (simid < 0)
			simid = 0;
		// Returned unchanged when any reflective step throws.
		int org = TelephonyManager.SIM_STATE_UNKNOWN;
		try {
			Class<?> MSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
			Method m_getDefault = MSimTelephonyManager.getMethod("getDefault");
			Method m_getSimState = MSimTelephonyManager.getMethod("getSimState", new Class[]{int.class});
			
	    	Object MSimTelephonyManagerObj = m_getDefault.invoke(null);
	    	org = (Integer)m_getSimState.invoke(MSimTelephonyManagerObj, simid);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return org;
	}

	public boolean isAllSimReady() {
		// On a single-SIM or undetectable device this reports false even if its one SIM is ready.
		if (isMultiSim()) {
			for (int i = 0; i < SIM_NUM; i++) {
				if (getSimState(i) != TelephonyManager.SIM_STATE_READY)
					return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the lowest slot in READY state: with slot 0 absent and slot 1 ready the result is 1,
	 * and -1 when neither is ready.
	 */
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
			Class<?> MSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
			Method m_getDefault = MSimTelephonyManager.getMethod("getDefault");
			Method m_getSimSerialNumber = MSimTelephonyManager.getMethod("getSimSerialNumber", new Class[]{int.class});
			
	    	Object MSimTelephonyManagerObj = m_getDefault.invoke(null);
	    	org = (String)m_getSimSerialNumber.invoke(MSimTelephonyManagerObj, simid);
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return org;
	}

	public boolean sendTextMessage(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent, int simid) {
		boolean sms_sent = false;
		try {
			Class<?> MSimSmsManager = Class.forName("android.telephony.MSimSmsManager");
			Method m_getDefault = MSimSmsManager.getMethod("getDefault");
			
			// The matched signature must take the slot as a trailing int after the five usual send
			// arguments.
			Class<?>[] sendParaTypes = new Class[]{String.class,String.class,String.class,PendingIntent.class,PendingIntent.class,int.class};
			Method m_sendTextMessage = MSimSmsManager.getMethod("sendTextMessage",sendParaTypes);
			
	    	Object MSimSmsManagerObj = m_getDefault.invoke(null);
	    	m_sendTextMessage.invoke(MSimSmsManagerObj, destinationAddress,scAddress,text,sentIntent,deliveryIntent,simid);
	    	// Set only after invoke returns normally; a failure inside the platform send arrives
	    	// as InvocationTargetException and leaves the result false.
	    	sms_sent = true;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return sms_sent;
	}

	public int getDataSim() {
		int sim = -1;
		try {
	        Class<?>[] para = new Class[] { ContentResolver.class,String.class,int.class};
	        // The default -1 marks the setting as unset, so the fallback below can detect it.
	        Object[] arg = new Object[] { mContext.getContentResolver(),"multi_sim_data_call",-1};
	        Class<?> mSettingGlobal = Class.forName("android.provider.Settings$Global");
	        Method getInt = mSettingGlobal.getMethod("getInt", para);
	        // getInt is static, so Method.invoke ignores the class object passed as receiver.
	        Object obj = getInt.invoke(mSettingGlobal, arg);
	        sim = (Integer) obj;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		// When the global lookup fails or yields -1, the same key is read from Settings.System; -1
		// from both means the data SIM is unknown.
		if (sim == -1) {
			sim = Settings.System.getInt(
					mContext.getContentResolver(),"multi_sim_data_call",-1);	
		}
		return sim;
	}

	public int getSmsSubscription(Intent intent) {
		// The slot comes straight from the broadcast's "subscription" extra, and is -1 when the
		// extra is absent.
		return intent.getIntExtra("subscription", -1);
	}
	
	public int getCallSubscription(Intent intent) {
		int simid = -1;
		if (isMultiSim()) {
	    	// Both slots are queried and the first whose call state equals 1 wins, so slot 0 is
	    	// chosen if both report 1; the result is -1 when neither does or multi-SIM is off.
	    	int st0 = getIncomingCallState(0);
	    	int st1 = getIncomingCallState(1);
	    	if (st0 == 1) {
	    		simid = 0;
	    	}else if (st1 == 1){
	    		simid = 1;
	    	}
		}
		return simid;
	}

	/**
	 * Converts a zero-based slot to the call-log id. Without the SUBSCRIPTION field the id is
	 * one-based (slot 0 becomes "1"); with it the slot is used as is.
	 */
	public String getCallSysId(int simid) {
		if (!isQrd())
			return "" + (simid + 1);
		else
			return "" + simid;
	}

	public int getSmsSysId(int simid) {
		return simid;
	}

	/**
	 * Inverse of getCallSysId: "2" maps to slot 1 when isQrd is false and to slot 2 when it is
	 * true. Non-numeric text throws NumberFormatException.
	 */
	public int getCallIdFromSys(String callSysId) {
		int sysid = Integer.parseInt(callSysId);
		if (!isQrd())
			return sysid - 1;
		else
			return sysid;
	}

	public int getSmsIdFromSys(int sysid) {
		return sysid;
	}
	/**
	 * Slot and platform id are identical here, so getSubscriptionId yields the slot number as
	 * text.
	 */
	public int getSysSimId(int sysid){
		return sysid;
	}
	
	public String getCallSubIdColumn() {
		// Uses the cached SUBSCRIPTION value when it differs from "sub_id", otherwise "sub_id";
		// "mode_id" applies when isQrd is false.
		if (isQrd()) {
			if (callSubidColumn != null)
				return callSubidColumn;
			else
				return "sub_id";
		} else {
			return "mode_id";
		}
	}

	public String getSmsSubIdColumn() {
		return "sub_id";
	}

	public boolean extendedCallBroadcast(){
		try {
			// getField throws instead of returning null, so the presence of the public field alone
			// decides the result.
			if (TelephonyManager.class.getField("ACTION_PHONE_STATE_CHANGED_FOR_MI")!=null) {
				return true;
			}else {
				return false;
			}
		} catch (NoSuchFieldException e) {
   	   }
		return false;
	}
	
	public int getCalllogColumnDefaultValue() {
		// The default slot value for call-log rows follows the id base of getCallSysId: 0 with the
		// SUBSCRIPTION field, 1 without it.
		return (isQrd()) ? 0 : 1;
	}
	
	public int getSmsColumnDefaultValue() {
		return 0;
	}

	/**
	 * Repeats the reflective field lookup on every call, and several public getters depend on it.
	 */
	private boolean isQrd() {
		Field subidField = null;
		try {
			Class<?> CallLogCalls = Class.forName("android.provider.CallLog$Calls");
			subidField = CallLogCalls.getField("SUBSCRIPTION");
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		}
		return (subidField != null);
	}
	
	private static String getCallSubidColumn() {
		try {
			Class<?> CallLogCalls = Class.forName("android.provider.CallLog$Calls");
			Field f = CallLogCalls.getField("SUBSCRIPTION");
			// The field is static, so it is read with a null receiver.
			String columnName = (String) f.get(null);
			// Returns the name only when it differs from "sub_id"; an equal value or a failed
			// lookup gives null.
			if (!"sub_id".equals(columnName))
				return columnName;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		return null;
	}

	public boolean isQCQrdVersion() {
		return isQrd();
	}

	public String getSimOperator(int simid) {
		// Unlike the other per-slot getters, this one does not clamp negative slots and returns an
		// empty string rather than null when any exception is swallowed.
		String org = "";
		try {			
			Class<?> MSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
			Method m_getDefault = MSimTelephonyManager.getMethod("getDefault");
			Method m_getSubscriberId = MSimTelephonyManager.getMethod("getSimOperator", new Class[]{int.class});
			
	    	Object MSimTelephonyManagerObj = m_getDefault.invoke(null);
	    	org = (String)m_getSubscriberId.invoke(MSimTelephonyManagerObj, simid);
		} catch (Exception e) {
		}
		return org;
	}
	
	private int getIncomingCallState(int simid) {
		// Stays 0 when any step fails, which getCallSubscription treats as not matching.
		int state = 0;
		try {
			Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
			Method m_getService = ServiceManager.getMethod("getService", String.class);
			// Looks up the binder registered as "phone_msim" and wraps it through Stub.asInterface
			// so that getCallState(slot) can be called on it.
			Object phoneService = m_getService.invoke(null, "phone_msim");

			Class ITelephonyStub = Class.forName("com.android.internal.telephony.msim.ITelephonyMSim$Stub");
			if(ITelephonyStub != null) {
				Class<?> IBinder = Class.forName("android.os.IBinder");
				Method m_asInterface = ITelephonyStub.getDeclaredMethod("asInterface",IBinder);
				
				Object iTelephonyMSim = m_asInterface.invoke(null, phoneService);
				Method m_getCallState = iTelephonyMSim.getClass().getMethod("getCallState",int.class);
				state = (Integer) m_getCallState.invoke(iTelephonyMSim, simid);
			}
		} catch (ClassNotFoundException e) {
			Log.i(TAG,"getIncomingCallState failed:" + e.getMessage());
		} catch (NoSuchMethodException e) {
			Log.i(TAG,"getIncomingCallState failed:" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.i(TAG,"getIncomingCallState failed:" + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.i(TAG,"getIncomingCallState failed:" + e.getMessage());
		} catch (InvocationTargetException e) {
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
