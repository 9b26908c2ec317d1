/*
 * Records at most one launch row per calendar day and turns the stored rows into a LAUNCH payload.
 * update compares today's yyyy-MM-dd date with the date last written to preferences, and inserts a
 * row and rewrites the preference only when the two differ. getJsonString reads every row, and
 * deleteRecord empties the table. Each method opens the database through DatabaseManager and
 * closes it in finally, so opens and closes stay balanced even when a query throws.
 */
package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.comm.DateUtil;
import com.talletia.statistics.sdk.comm.PrefercenUtil;
import com.talletia.statistics.sdk.db.DatabaseManager;
import com.talletia.statistics.sdk.module.metric.MetricPayload;

import org.json.JSONArray;

public class DailyDao {
	/**
	 * Static lock shared by all instances, so two update calls cannot both pass the date check
	 * before either of them writes the preference.
	 */
	public static final Byte[] sync = new Byte[0];

	private String table = "daily";


	public String getJsonString(Context context) {
		String json = "";
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.LAUNCH, context);
				int counts = 0;
				JSONArray jsonArray = new JSONArray();
				while (cursor.moveToNext()) {
					counts++;
					String day  = cursor.getString(cursor.getColumnIndex("day"));
					jsonArray.put(day);
				}
				// An empty table leaves json as the empty string instead of producing a payload
				// with an empty launch array.
				if (counts > 0) {
					payload.putJsonArray("launch", jsonArray);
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


	public long update(Context context) {
		long result = -1;
		synchronized (sync) {
			String cur = DateUtil.getDate_yyyy_MM_dd();
			String lastStr = PrefercenUtil.getDaily(context);
			Log.s("DailyDao:cur = "+cur +" lastDate = "+lastStr);
			// When the dates match, nothing is written and -1 is returned.
			if(lastStr.equalsIgnoreCase(cur)){
				// already recorded today
			}else{
			
				SQLiteDatabase db = null;
				try {
					db = DatabaseManager.getInstance().openDatabase(); 
					ContentValues values = new ContentValues();
					// The row stores the current time in milliseconds as text; the once-per-day
					// rule is enforced only by the preference.
					values.put("day",Long.toString(System.currentTimeMillis()));

					result = db.insert(table, null, values);
					// This line is reached only if the insert did not throw, so an exception
					// leaves the preference unchanged and the next call tries again.
					PrefercenUtil.writeDaily(context, cur);
					Log.s("DailyDao:writeDaily = " +cur);
				} catch (Exception e) {
					Log.e(e.toString());
				} finally {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		}
		return result;
	}


	public int deleteRecord(){
		int result=-1;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase(); 
			result = db.delete(table, null, null);
			Log.i("DailyDao_deleteRecord");
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}


	public int getCounts(){
		int counts=0;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				counts  = cursor.getCount();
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
