/*
 * Stores app-use timestamps in the "usetimes" table and builds the JSON payload sent for launch
 * records. Every database method opens its handle through DatabaseManager and closes it in a
 * finally block, so calls stay paired. Inserts stop once the table holds more rows than
 * ConstantDefine.recordCapacity.
 */
package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DatabaseManager;
import com.talletia.statistics.sdk.module.metric.MetricPayload;
import com.talletia.statistics.sdk.obj.UseTimesObj;

import org.json.JSONObject;

public class UseTimesDao {
private String table = "usetimes";
	
	public UseTimesDao(){
	}
	
	/**
	 * Wraps the device JSON from DeviceDao under "device" in a LAUNCH payload; any exception is
	 * logged and the empty string is returned.
	 */
	public String getJsonString(Context context){
		
		String jsonRet = "";
		try {
			MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.LAUNCH, context);
			
			DeviceDao dd = new DeviceDao();
			JSONObject jsonObj = dd.getJsonRoot();
			payload.setObject("device", jsonObj);
			

			jsonRet = payload.getAsJSON();
			
		} catch (Exception e) {
			Log.e(e.toString());
			return jsonRet;
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return jsonRet;
		
	}
	
	public long increaseAppUse(UseTimesObj obj) {
		
		long ret = -1;
		
		// The test is ">" and not ">=", so with capacity N a table holding exactly N rows still
		// takes one more, reaching N+1; after that the method returns -1 without opening the
		// database.
		if (getCounts() > ConstantDefine.recordCapacity) {
			return ret;
		}
		
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			
			ContentValues cv = new ContentValues();
			cv.put("time", obj.getTime());
			
			ret = database.insert(table, null, cv);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		
		return ret;
	}


	/**
	 * Passing null as the where clause removes every row; the result is the deleted count, or -1
	 * if the delete throws.
	 */
	public int deleteRecord(){
		int ret = -1;
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			ret = database.delete(table, null, null);
		} catch (Exception e) {
			Log.e(e.toString());
			return ret;
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return ret;
	}
	
	/**
	 * Counts by querying every row and reading the cursor size; if the query throws, 0 is
	 * returned, which lets increaseAppUse go on with its insert.
	 */
	private int getCounts() {
		int ret = 0;
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		    Cursor cursor = database.query(table, null, null,null, null, null, null);
		    
		    if (cursor != null) {
				ret = cursor.getCount();
				cursor.close();
		    }
		} catch (Exception e) {
			Log.e(e.toString());
			return ret;
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return ret;
	}

}
