/*
 * Converts call-log rows between Android cursors, the CallLogx model and ContentValues, for both
 * the local "pimcalllog" table and the system call log. The reading methods copy cursor columns
 * into CallLogx objects and close the cursor they are given. The writing methods build
 * ContentValues whose columns depend on whether the device is multi-SIM, whether the target is the
 * system log (issys), and which subscription columns exist. Column existence is checked at run
 * time, through DBHelper for the local table and through an empty query for the system table. One
 * static field caches the subscription component name read from the app's call provider.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.intercept.Common.DBHelper;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import pelmelix.common.module.aresengine.CallLogEntity;


/**
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
public abstract class CallLogUtil {
	private static final String TAG = "CallLogUtil";

	/**
	 * Cache for getSubscription_component_name(). It is set only after a successful read, and
	 * nothing here clears it, so the first non-empty value found is reused for the life of the
	 * process.
	 */
	private static String sSubscription_component_name = null;
	
	//use cursor
	public static List<CallLogx> getLogsFromCursor(Cursor cursor,boolean issys) {
		List<CallLogx> logList = new ArrayList<CallLogx>();

		int idColumnIndex = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_ID);
		int numberColumnIndex = cursor
				.getColumnIndexOrThrow(CallLogx.COLUMN_NUMBER);
		int dateColumnIndex = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_DATE);
		int durationColumnIndex = cursor
				.getColumnIndexOrThrow(CallLogx.COLUMN_DURATION);
		int typeColumnIndex = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_TYPE);
		int numberTypeColumnIndex = cursor
				.getColumnIndexOrThrow(CallLogx.COLUMN_NUMBER_TYPE);
		int newColumnIndex = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_NEW);
		int nameColumnIndex = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_NAME);
		int numberLabelColumnIndex = cursor
				.getColumnIndexOrThrow(CallLogx.COLUMN_NUMBER_LABEL);
		int interceptColumnIndex = cursor
				.getColumnIndexOrThrow(CallLogx.COLUMN_INTERCEPT_TYPE);
        int subscriptionIdColumn = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_SUBSCRIPTION_ID);
        int subscriptionColumn = -1;
        int subscription_component_name_column = -1;
        
        // The component-name column is required only on multi-SIM devices. On single-SIM devices
        // its index stays -1 and the field is left unset.
        if (SimManager.getInstance().isMultiSim()) {
        	subscription_component_name_column = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_SUBSCRIPTION_COMPONENT_NAME);
        }
        
		// The subscription column is optional. getColumnIndex returns -1 when the column is
		// absent, and the loop then skips that field.
		if (CallLogx.COLUMN_SUBSCRIPTION != null) {	
	        subscriptionColumn = cursor.getColumnIndex(CallLogx.COLUMN_SUBSCRIPTION);
		}
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			CallLogx log = new CallLogx();
			log.id = cursor.getInt(idColumnIndex);
			log.phonenum = cursor.getString(numberColumnIndex);
			log.date = cursor.getLong(dateColumnIndex);
			log.duration = cursor.getInt(durationColumnIndex);
			log.type = cursor.getInt(typeColumnIndex);
			log.numbertype = cursor.getInt(numberTypeColumnIndex);
			log.tagnew = cursor.getInt(newColumnIndex);
			log.numberlabel = cursor.getString(numberLabelColumnIndex);
			log.name = cursor.getString(nameColumnIndex);
			log.interceptType = cursor.getInt(interceptColumnIndex);
            log.subscriptionId = cursor.getString(subscriptionIdColumn);
            
			if(subscriptionColumn != -1){			
            	log.subscription = cursor.getInt(subscriptionColumn);
            }
			if(subscription_component_name_column != -1) {
				log.subscription_component_name = cursor.getString(subscription_component_name_column);
			}
            
			logList.add(log);
			cursor.moveToNext();
		}
		cursor.close();

		return logList;
	}

	/**
	 * Reads only the first row and returns null when the cursor is empty. The cursor is closed in
	 * both cases. Rows from the system log (issys) use "_id" and COLUMN_SYS_NEW in place of the
	 * local id and new-flag columns. The subscription id is not read here.
	 */
	public static CallLogx getLogFromCursor(Cursor cursor,boolean issys) {
		CallLogx log = null;
		if (cursor.moveToFirst()) {
			int idColumnIndex = -1;
			if(issys) {
				idColumnIndex = cursor.getColumnIndex("_id");
			} else {
				idColumnIndex = cursor.getColumnIndex(CallLogx.COLUMN_ID);
			}
			int numberColumnIndex = cursor
					.getColumnIndex(CallLogx.COLUMN_NUMBER);
			int dateColumnIndex = cursor.getColumnIndex(CallLogx.COLUMN_DATE);
			int durationColumnIndex = cursor
					.getColumnIndex(CallLogx.COLUMN_DURATION);
			int typeColumnIndex = cursor.getColumnIndex(CallLogx.COLUMN_TYPE);
			int numberTypeColumnIndex = cursor
					.getColumnIndex(CallLogx.COLUMN_NUMBER_TYPE);
			int newColumnIndex = -1;
			if(issys) {
				newColumnIndex = cursor.getColumnIndex(CallLogx.COLUMN_SYS_NEW);
			} else {
				newColumnIndex = cursor.getColumnIndex(CallLogx.COLUMN_NEW);
			}
			
			int nameColumnIndex = cursor.getColumnIndex(CallLogx.COLUMN_NAME);
			int numberLabelColumnIndex = cursor
					.getColumnIndex(CallLogx.COLUMN_NUMBER_LABEL);
			// Unlike the columns above, which give -1 when missing, these two columns must exist,
			// or getColumnIndexOrThrow throws.
			int interceptColumnIndex = cursor
					.getColumnIndexOrThrow(CallLogx.COLUMN_INTERCEPT_TYPE);
			int subscription_component_name_column = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_SUBSCRIPTION_COMPONENT_NAME);
			
			int subscriptionColumn = -1;
			if (CallLogx.COLUMN_SUBSCRIPTION != null){
				subscriptionColumn = cursor.getColumnIndex(CallLogx.COLUMN_SUBSCRIPTION);
			}

			log = new CallLogx();
			log.id = cursor.getInt(idColumnIndex);
			log.phonenum = cursor.getString(numberColumnIndex);
			log.date = cursor.getLong(dateColumnIndex);
			log.duration = cursor.getInt(durationColumnIndex);
			log.type = cursor.getInt(typeColumnIndex);
			log.numbertype = cursor.getInt(numberTypeColumnIndex);
			log.tagnew = cursor.getInt(newColumnIndex);
			log.numberlabel = cursor.getString(numberLabelColumnIndex);
			log.name = cursor.getString(nameColumnIndex);
			log.interceptType = cursor.getInt(interceptColumnIndex);

			if (subscriptionColumn != -1)
				log.subscription = cursor.getInt(subscriptionColumn);
			if (subscription_component_name_column != -1)
				log.subscription_component_name = cursor.getString(subscription_component_name_column);
		}
		cursor.close();

		return log;
	}

	/*
	 * 从一个CallLog对象产生一条CallLog通讯录记录
	 */
	public static ContentValues generateContentValues(CallLogx log, int privateFlag, boolean issys) {

		ContentValues values = new ContentValues();
		values.put(CallLogx.COLUMN_NUMBER, log.phonenum);
		values.put(CallLogx.COLUMN_DATE, log.date);
		values.put(CallLogx.COLUMN_DURATION, log.duration);
		values.put(CallLogx.COLUMN_TYPE, log.type);
		values.put(CallLogx.COLUMN_NAME, log.name);
		values.put(CallLogx.COLUMN_NUMBER_TYPE, log.numbertype);
		values.put(CallLogx.COLUMN_NUMBER_LABEL, log.numberlabel);
		values.put(CallLogx.COLUMN_INTERCEPT_TYPE, log.interceptType);
		
		// On multi-SIM devices, the subscription id column is added to "pimcalllog" as a text
		// column if it is missing. The id is written only when the column already exists or was
		// just added, so a failed add drops the id but keeps the rest of the row.
		if (SimManager.getInstance().isMultiSim()) {
			values.put(CallLogx.COLUMN_SUBSCRIPTION_COMPONENT_NAME, log.subscription_component_name);
			boolean isColumnSubscriptionIdExist = DBHelper.getInstance().isFieldExist("pimcalllog", CallLogx.COLUMN_SUBSCRIPTION_ID);
			if (!isColumnSubscriptionIdExist) {
				boolean isAddSuccess = DBHelper.getInstance().addTextColumn("pimcalllog", CallLogx.COLUMN_SUBSCRIPTION_ID);
				if (isAddSuccess) {
					Log.e(TAG,"isAddSuccess: put subscriptionId");
					values.put(CallLogx.COLUMN_SUBSCRIPTION_ID, log.subscriptionId);
				}
			}
			else {
				Log.e(TAG,"put subscriptionId");
				values.put(CallLogx.COLUMN_SUBSCRIPTION_ID, log.subscriptionId);
			}
        }

		if(CallLogx.COLUMN_SUBSCRIPTION != null) {
			values.put(CallLogx.COLUMN_SUBSCRIPTION, log.subscription);
		}

		// Local rows store the new flag, privateFlag and read_extend. System rows store only the
		// new flag, under COLUMN_SYS_NEW, and ignore privateFlag.
		if (!issys) {
			values.put(CallLogx.COLUMN_NEW, log.tagnew);
			values.put(CallLogx.COLUMN_PRIVATE_FLAG, privateFlag);

			values.put(CallLogx.COLUMN_READ_EXTEND, log.read_extend);
		} else {
			values.put(CallLogx.COLUMN_SYS_NEW, log.tagnew);
		}

		return values;
	}
	
	/**
	 * Builds values for the system call log. It leaves out the intercept type, and it maps the
	 * internal subscription slot through SimManager before storing it.
	 */
	public static ContentValues generateContentValuesForSystem(CallLogx log, int privateFlag, boolean issys) {

		ContentValues values = new ContentValues();
		values.put(CallLogx.COLUMN_NUMBER, log.phonenum);
		values.put(CallLogx.COLUMN_DATE, log.date);
		values.put(CallLogx.COLUMN_DURATION, log.duration);
		values.put(CallLogx.COLUMN_TYPE, log.type);
		values.put(CallLogx.COLUMN_NAME, log.name);
		values.put(CallLogx.COLUMN_NUMBER_TYPE, log.numbertype);
		values.put(CallLogx.COLUMN_NUMBER_LABEL, log.numberlabel);

		// An empty component name is left out rather than written as empty.
		if(!TextUtils.isEmpty(log.subscription_component_name)) {
			values.put(CallLogx.COLUMN_SUBSCRIPTION_COMPONENT_NAME, log.subscription_component_name);
		}
		
		String columnSubScription = getSysSubscriptionColumn();

		Log.e(TAG,"columnSubScription-->"+columnSubScription);
		// The system subscription column name comes from SimManager. When it is empty, no
		// subscription slot is written.
		if(!TextUtils.isEmpty(columnSubScription)) {
			values.put(columnSubScription,SimManager.getInstance().getCallSysId(log.subscription));
        }
		
		String subscriptionId = log.subscriptionId;
		// When the log carries no subscription id, one is looked up from its subscription slot.
		// For example, an empty subscriptionId with subscription 1 stores whatever
		// getSubscriptionId(1) returns.
		if(TextUtils.isEmpty(subscriptionId)) {
			subscriptionId = SimManager.getInstance().getSubscriptionId(log.subscription);
			Log.e(TAG,"adapter empty subscriptionId-->"+subscriptionId);
		}
		// This check runs a provider query on every call.
		if (isColumnExistInCallTable(CallLogx.COLUMN_SUBSCRIPTION_ID)) {
			values.put(CallLogx.COLUMN_SUBSCRIPTION_ID, subscriptionId);
		}

		if (!issys) {
			values.put(CallLogx.COLUMN_NEW, log.tagnew);
			values.put(CallLogx.COLUMN_PRIVATE_FLAG, privateFlag);
			values.put(CallLogx.COLUMN_READ_EXTEND, log.read_extend); 
		} else {
			values.put(CallLogx.COLUMN_SYS_NEW, log.tagnew);
		}
		return values;
	}
	
	/**
	 * Queries the system call log with "_id=-1", so no rows match, but the cursor still lists the
	 * table's columns. A null cursor or any exception gives false. The cursor is closed in the
	 * finally block on every path.
	 */
	private static boolean isColumnExistInCallTable (String columnName) {
		boolean isExist;
		Cursor cursor = null;
		try {
			cursor = HeartyServiceApp.getDefault().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "_id=-1", null, null);
			if(cursor == null ) {
				return false;
			}
			isExist = StandardInterfaceUtils.isTableColumnExist(cursor,columnName);
			Log.d(TAG,"columnName-->" +columnName);
			Log.d(TAG,"isExist-->" +isExist);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}
	
	/**
	 * Converts each entity in order. Passing a null list throws NullPointerException when the
	 * iterator is requested.
	 */
	public static List<CallLogx> toCallLogxList(List<CallLogEntity> callLogEntities) {
		List<CallLogx> callLogList = new ArrayList<CallLogx>();
		Iterator<CallLogEntity> iterator = callLogEntities.iterator();
		while (iterator.hasNext()) {
			CallLogEntity callLogEntity = iterator.next();
			CallLogx callLog =toCallLogx(callLogEntity);
			callLogList.add(callLog);
		}
		return callLogList;
	}
	/**
	 * Copies only id, number, date, type, duration and name. All other CallLogx fields keep their
	 * defaults.
	 */
	public static CallLogx toCallLogx(CallLogEntity callLogEntity) {
		CallLogx callLog = new CallLogx();
		callLog.id = callLogEntity.id;
		callLog.phonenum = callLogEntity.phonenum;
		callLog.date = callLogEntity.date;
		callLog.type = callLogEntity.type;
		callLog.duration = callLogEntity.duration;
		callLog.name = callLogEntity.name;
		return callLog;
	}
	
    public static String getSysSubscriptionColumn() {
        String column = SimManager.getInstance().getCallSubIdColumn();
        Log.i(TAG, "getSysSubscriptionColumn____column=" +column);
        return column;
    }
    
    /**
     * Returns "mode_id" when "pimcalllog" does not exist or the provider query returns null.
     * Otherwise it returns the first name from PrivacyFacade.getCallogModeName() that exists in
     * "pimcalllog", or null when none does. For example, with candidates {"a", "b"} where only "b"
     * exists, the result is "b". The cursor only gates the lookup and is closed without being
     * read.
     */
    public static String getSubscriptionColumn() {
        String column = "mode_id";
        
    	if (DBHelper.getInstance().tableIsExist("pimcalllog")) {
	        
	        Cursor cursor = HeartyServiceApp.getDefault().getContentResolver().query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call"),
	        		null, null, null, null);
	        if (cursor != null) {        	
	        	boolean findColumn = false;
	        	
	        	String[] columnArray = PrivacyFacade.getCallogModeName();
	        	column = columnArray[0];
	        	for(String columnName : columnArray) {
	        		if (DBHelper.getInstance().isFieldExist("pimcalllog", columnName)) {
	        			column = columnName;
	        			findColumn = true;
	        			break;
	        		}
	        	}
	            
	        	if(!findColumn) {
	        		column = null;
	        	}
	        	
	            cursor.close();
	        }
    	}
        Log.i(TAG, "getSubscriptionColumn____column=" +column);
        return column;
    }
    
    /**
     * Reads the component name of the newest row in the app's call provider, using "_id desc limit
     * 1", and falls back to the TelephonyConnectionService name when the query fails. An empty
     * provider makes getString throw, and the catch block then keeps the fallback. A null or empty
     * stored value is returned but not cached, so the next call queries again.
     */
    public static String getSubscription_component_name() {
		String subscription_component_name = "com.android.phone/com.android.services.telephony.TelephonyConnectionService";
		
		if (TextUtils.isEmpty(sSubscription_component_name)) {

			Cursor cursor = null;
			try {
				ContentResolver contentResolver = HeartyServiceApp.getDefault().getContentResolver();
				cursor = contentResolver.query(Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/call"), null, null, null, CallLog.Calls._ID + " desc limit 1");
				
				if (null != cursor) {
				    cursor.moveToFirst();
				    // getColumnIndexOrThrow throws when the column is missing. That exception is
				    // caught below, and the fallback name is returned.
				    int subscription_component_name_column = cursor.getColumnIndexOrThrow(CallLogx.COLUMN_SUBSCRIPTION_COMPONENT_NAME);
				    if (subscription_component_name_column != -1) {
					    subscription_component_name = cursor.getString(subscription_component_name_column);
					    sSubscription_component_name = subscription_component_name;
				    }
				}
			}
			catch (Exception e) {
				Log.i(TAG, "getSubscription_component_name failed! " +e.toString());
			}
			finally {
				if (null != cursor) {
				    cursor.close();
				}
			}
		} else {
			subscription_component_name = sSubscription_component_name;
		}
    	return subscription_component_name;
    }
}
