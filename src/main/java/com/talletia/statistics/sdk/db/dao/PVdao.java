/*
 * Tracks page visits as rows keyed by session and activity, with -1 in outTime marking a visit
 * that has not ended. insert opens a row, update closes the open row for the same session and
 * activity, and verify deletes rows that were never closed. getJsonString collects the sessions
 * that have closed rows and builds one summary object per session (duration, page count, start
 * time and ordered pages) into a PAGEVIEW payload.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVdao {

	private String table = "pv";
	
	public void verify() {
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			String[] whereArgs = {String.valueOf(-1)};
			db.delete(table, "outTime=?", whereArgs);
		}catch(Exception e){
			Log.e(e.toString());
		}finally{
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	public void insert(int sessionID, String activity, long intime) {
		// The test is strictly greater than, so inserts continue until the count passes
		// recordCapacity; a skipped insert fails silently.
		if (getCounts() > ConstantDefine.recordCapacity) { 

		} else {
			try {
				SQLiteDatabase db =  DatabaseManager.getInstance().openDatabase(); 
				String sql = "insert into pv (sessionid,activity,inTime,outTime) values(?,?,?,?)";
				// -1 in outTime is the open marker that update, verify and the export queries all
				// test for.
				Object bindArgs[] = new Object[] { sessionID, activity, intime, -1 };
				db.execSQL(sql, bindArgs);
			}catch(Exception e){
				Log.e(e.toString());
			}finally{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}


	public void update(int sessionID, String activity,long outtime) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();

			ContentValues values = new ContentValues();
			values.put("outTime", outtime);
			// Only rows that are still open are changed; if several open rows share the session
			// and activity, all of them get this outTime.
			db.update(table, values, "sessionid = ? and  activity =? and outTime =-1", new String[] {String.valueOf(sessionID), activity });
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}


	public String getJsonString(Context context) {
		SQLiteDatabase db = null;
		JSONArray jsonPvArray;
		String json="";
		// One handle is opened here and passed to the helpers, so all the session queries share a
		// single open and close.
		db = DatabaseManager.getInstance().openDatabase();
		MetricPayload payload = new MetricPayload(ConstantDefine.RecordType.PAGEVIEW, context);
		try {
			
			jsonPvArray = new JSONArray();
			ArrayList<Integer> listSessions = getSessionIds(db);
			int counts = 0;
			for(Integer sessionId : listSessions){
				genSessionArray(db,jsonPvArray,sessionId);
				counts++;
			}
			payload.putJsonArray("pvArray", jsonPvArray);
			// counts is the number of sessions, so when there are no closed rows the empty string
			// is returned.
			if(counts>0){
				json=payload.getAsJSON();
			}
		}catch(Exception e){
			Log.e(e.toString());
		}finally{
			DatabaseManager.getInstance().closeDatabase();
		}
		return json;
	}

	private void genSessionArray(SQLiteDatabase db, JSONArray jsonPvArray, Integer sessionId) throws JSONException {
		String columns[] = { "activity", "inTime", "outTime" };

		String selection = "outTime != ? and sessionid = ?";
		String[] selectionArgs = new String[] { "-1", String.valueOf(sessionId) };

		String groupBy = null;
		String having = null;
		String orderBy = "inTime asc";
		String limit = null;

		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		if (cursor != null) {
			JSONArray array = new JSONArray();
			// start_time begins above any expected inTime and end_time at 0, so the first row
			// replaces both.
			long start_time = 999999999999l;
			long end_time = 0;
			while (cursor.moveToNext()) {
				String ac = cursor.getString(cursor.getColumnIndex("activity"));
				long in = cursor.getLong(cursor.getColumnIndex("inTime"));
				long out = cursor.getLong(cursor.getColumnIndex("outTime"));
				//记录最早一个页面的开始时间，用于计算整个会话的时间
				if (start_time > in) {
					start_time = in;
				}
				//记录最晚一个页面的结束时间，用于计算整个会话的时间
				if (end_time < out) {
					end_time = out;
				}

				JSONObject object = new JSONObject();
				object.put("activity", ac);
				object.put("inTime", in);
				object.put("outTime", out);
				array.put(object);
			}
			
			JSONObject jsonObject = new JSONObject();
			// Duration runs from the earliest inTime to the latest outTime in the session: pages
			// (1000, 1500) and (1600, 2100) give start 1000, end 2100, duration 1100 and degree 2.
			jsonObject.put("duration", end_time-start_time);
			jsonObject.put("degree", array.length());
			jsonObject.put("startTime", start_time);
			jsonObject.put("array", array);
			cursor.close();
			jsonPvArray.put(jsonObject);
		}
		
	}


	private ArrayList<Integer> getSessionIds(SQLiteDatabase db) {
		ArrayList< Integer>  sessionArrayList = new ArrayList< Integer> ();
		// Lists each session with at least one closed row once, so every listed id matches the
		// selection that genSessionArray uses.
		Cursor c = db.rawQuery("SELECT distinct sessionid FROM "+table
				+" WHERE outTime != ?", new String[]{"-1"}); 
		while (c.moveToNext()) {
			int sessionID = c.getInt(c.getColumnIndex("sessionid"));
			sessionArrayList.add(sessionID);
		}
		c.close();
		return sessionArrayList;
	}

	/**
	 * Deletes all page view records.
	 * @return  number of deleted rows, -1 on failure. 
	 */
	public int  deleteRecord(){
		int result=-1;
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase(); 
			result = db.delete(table, null, null);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}
	
	private int getCounts() {
		int counts = 0;
		SQLiteDatabase db = null;
		try { 
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				counts = cursor.getCount();
				// Returns 0 if the query fails, which lets insert go ahead.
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
