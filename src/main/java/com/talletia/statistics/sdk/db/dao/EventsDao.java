/*
 * Buffers analytics events in the "events" table and hands them out as one JSON payload. insert
 * appends a row unless getCounts already exceeds ConstantDefine.recordCapacity. getJsonString
 * packs the newest rows into a MetricPayload. deleteRecord then removes the rows whose time values
 * appear in that payload, or clears the table when given an empty string.
 */
package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DatabaseManager;
import com.talletia.statistics.sdk.module.metric.MetricPayload;
import com.talletia.statistics.sdk.obj.EventsObj;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsDao {

	private String table = "events";

	public long insert(EventsObj events) {
		long result = -1;
		int counts = getCounts();
		Log.d("EventsDao insert count=" + counts);
		// The test is strictly greater, so a count equal to recordCapacity still lets one more row
		// in. A dropped event returns -1, the same as a failed insert.
		if (counts > ConstantDefine.recordCapacity) {
		} else {
			SQLiteDatabase db = null;
			try {
				db = DatabaseManager.getInstance().openDatabase();
				ContentValues values = new ContentValues();
				values.put("time", events.getTime());
				values.put("event", events.getEvent());
				values.put("value", events.getValue());
				result = db.insert(table, null, values);
			} catch (Exception e) {
				Log.e(e.toString());
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}


	public String getJsonString(Context context) {
		String json = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			/**
			 * 最近日志的条件
			 */
			String sql = "select * from " + table + " order by " + table + ".time desc limit 500";
		
			// Ordering by time descending with limit 500 sends only the newest rows; older rows
			// stay stored for later calls.
			cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.EVENT, context);
				int counts = 0;
				JSONArray jsonArray = new JSONArray();
				while (cursor.moveToNext()) {
					String time = cursor.getString(cursor.getColumnIndex("time"));
					String event = cursor.getString(cursor.getColumnIndex("event"));
					String params = cursor.getString(cursor.getColumnIndex("value"));
					counts++;

					// The event column holds comma-separated names, so "a,b" becomes ["a","b"].
					String[] nameArray = event.split(",");
					JSONArray namesJsonArray = new JSONArray();
					for (String str : nameArray) {
						namesJsonArray.put(str);
					}
					JSONObject item = new JSONObject();
					item.put("time", time);
					item.put("names", namesJsonArray);
					if (params != null && params.length() > 0) {
						// Pairs are separated by "*|*&", and keys are separated from values by
						// "*|*%". A repeated key keeps its last value.
						String[] param_array = params.split("\\*\\|\\*\\&");
						JSONObject paramsJson = new JSONObject();
						for (String param : param_array) {
							// Limit -1 keeps an empty trailing value, so "k*|*%1*|*&m*|*%" gives
							// {"k":"1","m":""}. A pair without "*|*%" has no para[1], throws, and
							// the catch leaves json as "".
							String para[] = param.split("\\*\\|\\*\\%", -1);
							paramsJson.put(para[0], para[1]);

						}
						item.put("params", paramsJson);
					}
					
					jsonArray.put(item);
				}
			
				payload.putJsonArray("events", jsonArray);
				// With no rows this returns "" rather than a payload with an empty events array.
				if (counts > 0) {
					json = payload.getAsJSON();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return json;
	}

	/**
	 * Deletes by time value, so any stored row sharing a time with a sent item is removed too.
	 */
	public void deleteRecord(String srcJson){
		SQLiteDatabase db = null;
		try{
			db = DatabaseManager.getInstance().openDatabase();
			// A null or empty string clears the whole table.
			if(TextUtils.isEmpty(srcJson)){
				db.delete(table, null, null);
			}else{
				JSONObject root = new JSONObject(srcJson);
				JSONArray array = root.optJSONArray("events");
				String sql = "delete from " + table + " where time IN (";
				String[] bindArgs = new String[array.length()];
				// For three items the statement becomes "delete from events where time IN
				// (?,?,?)", and the times are bound as arguments.
				for(int i = 0; i < array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					String time = obj.optString("time");
					bindArgs[i] = time;
					sql += "?";
					if(i != (array.length()-1)){
						sql += ",";
					}else{
						sql += ")";
					}
				}
				db.execSQL(sql, bindArgs);
			}
		}catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * 获取历史数据总的记录数
	 */
	public int getCounts() {
		// Counts by fetching every row and reading the cursor size. Returns 0 when the query fails
		// or gives no cursor.
		int result = 0;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				result = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}
}
