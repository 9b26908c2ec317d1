/*
 * Stores exception text rows under a small cap and returns them as an EXCEPTION payload.
 * getJsonString reads every row into a contents array, insert checks the private row count first,
 * and deleteRecord empties the table. Each method opens and closes the database through
 * DatabaseManager on its own.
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
import com.talletia.statistics.sdk.obj.ExceptionObj;

import org.json.JSONArray;

public class ExceptionDao {

	private String table = "exception";

	
	
	public String getJsonString(Context context) {
		String json = "";
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.EXCEPTION, context);
				int counts = 0;
				JSONArray jsonArray = new JSONArray();
				while (cursor.moveToNext()) {
					counts++;
					String content = cursor.getString(cursor.getColumnIndex("content"));
					jsonArray.put(content);
				}
				// An empty table yields the empty string rather than a payload.
				if (counts > 0) {
					payload.putJsonArray("contents", jsonArray);
					json = payload.getAsJSON();
				}
				cursor.close();
			}

		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return json;
	}
	
	public long insert(ExceptionObj exception) {
		long result = -1;
		// The cap is recordCapacity / 100 with integer division, and the test is strictly greater
		// than. With a capacity of 5000 the limit is 50, so rows stop being added once 51 exist,
		// and later inserts return -1.
		if (getCounts() > (ConstantDefine.recordCapacity/100)) { 
		} else {
			
			SQLiteDatabase db = null;
			try {
				db = DatabaseManager.getInstance().openDatabase();
				ContentValues values = new ContentValues();
				values.put("content", exception.getContent());
				result = db.insert(table, null, values);
			} catch (Exception e) {
				Log.e(e.toString());
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}

	public int deleteRecord(){
		int result=-1;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase(); 
			// Returns the number of rows removed, or -1 if the delete throws.
			result = db.delete(table, null, null);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

	/**
	 * Returns 0 when the query fails, so a failing count never blocks an insert.
	 */
	private int getCounts() {
		int counts = 0;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				counts = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return counts;
	}
}
