/*
 * Keeps a cached device profile in the "device" table and reports it once. update uses
 * isNeedRefresh to compare the current GlobalInfo fields with the stored row and, when they
 * differ, replaces the table with one fresh row flagged send=0. getJsonRoot turns that unsent row
 * into a device payload. deleteRecord flags rows as sent, so getJsonRoot returns an empty object
 * until the profile changes again.
 */
package com.talletia.statistics.sdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletia.statistics.sdk.GlobalInfo;
import com.talletia.statistics.sdk.Log;
import com.talletia.statistics.sdk.comm.ConstantDefine;
import com.talletia.statistics.sdk.db.DatabaseManager;
import com.talletia.statistics.sdk.module.metric.DeviceInfoPayload;

import org.json.JSONObject;

public class DeviceDao {

	private String table = "device";
	
 
	/**
	 * Reads rows in cursor order and stops at the first one whose send flag is 1. Each unsent row
	 * before it overwrites the payload fields, so the last one wins. With no rows, or a sent first
	 * row, the result is an empty JSONObject. did, api_version and model are stored but not read
	 * here.
	 */
	public synchronized  JSONObject getJsonRoot() {
		JSONObject root=new JSONObject();
		SQLiteDatabase db = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.query(table, null, null, null, null, null, null);
			if (cursor != null) {
				DeviceInfoPayload payload=new DeviceInfoPayload(ConstantDefine.RecordType.DEVICE);
				while(cursor.moveToNext()){
					int sendState =cursor.getInt(cursor.getColumnIndex("send"));
					if(sendState==1){
						break;
					}
					payload.setString(cursor.getString(cursor.getColumnIndex("osVersion")), "osVersion");
					payload.setString(cursor.getString(cursor.getColumnIndex("osId")), "osId");
					payload.setString(cursor.getString(cursor.getColumnIndex("manufacturer")), "manufacturer");
					payload.setString(cursor.getString(cursor.getColumnIndex("brand")), "brand");
					payload.setString(cursor.getString(cursor.getColumnIndex("lang")), "lang");
					payload.setString(cursor.getString(cursor.getColumnIndex("innerModel")), "innerModel");
					payload.setString(cursor.getString(cursor.getColumnIndex("innerVersion")), "innerVersion");
					payload.setString(cursor.getString(cursor.getColumnIndex("mfvVersion")), "mfvVersion");
					root=payload.getJsonRoot();
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Errors are only logged, and root keeps whatever was built before the failure.
			Log.e(e.toString());
		}finally{
			DatabaseManager.getInstance().closeDatabase();
		}
		return root ;
	}
	
 
	/**
	 * Returns false when a stored row equals every current GlobalInfo field and true when none
	 * does. The send flag is not part of the match, so a row already marked sent still counts as
	 * current.
	 */
	public boolean isNeedRefresh(){
		 boolean result = false;
		SQLiteDatabase db = null;
		 String andStr=" and ";
		 // IS rather than = makes two NULLs compare equal, so a field that is null both in
		 // GlobalInfo and in the stored row still matches.
		 String eqStr=" IS NULLIF(?, 'null')";
		 String sql="did"+eqStr+andStr
				 +"api_version"+eqStr+andStr
				 +"model"+eqStr+andStr
				 
				 +"innerModel"+eqStr+andStr
				 +"innerVersion"+eqStr+andStr
				 
				 +"mfvVersion"+eqStr+andStr
				 
				 +"osVersion"+eqStr+andStr
				
				 +"osId"+eqStr+andStr

				 
				 +"manufacturer"+eqStr+andStr

				 +"brand"+eqStr+andStr
				 
				 +"lang"+eqStr;
		 // "5.2.1" must equal the api_version written in update, or every call reports a refresh.
		 // String.valueOf turns a null field into "null", which NULLIF maps back to NULL so it matches a stored NULL.
		 String[] args={String.valueOf(GlobalInfo.did), "5.2.1", String.valueOf(GlobalInfo.model),
				 String.valueOf(GlobalInfo.innerModel), String.valueOf(GlobalInfo.innerVersion),
				 String.valueOf(GlobalInfo.mfvVersion), String.valueOf(GlobalInfo.os_version),
				 String.valueOf(GlobalInfo.os_id), String.valueOf(GlobalInfo.manufacturer),
				 String.valueOf(GlobalInfo.brand), String.valueOf(GlobalInfo.language)};
		 // If the query throws, result stays false and update leaves the table as it is.
		 try {
			 db = DatabaseManager.getInstance().openDatabase();
			 Cursor cursor = db.query(table, null, sql, args, null, null, null);
			 if(cursor!=null && cursor.getCount()>0 ){
				 result=false;
			 }else{
				 result=true;
			 }
			 cursor.close();
		 }catch(Exception e ){
			 Log.e(e.toString());
		 }finally{
			 DatabaseManager.getInstance().closeDatabase();
		 }
		return result;
	}
	 								


	
	/**
	 * Runs only when isNeedRefresh reports a change. Deleting every row before inserting keeps at
	 * most one device row. Returns the new row id, or -1 when nothing changed or the write failed.
	 */
	public synchronized long update() {
		long result = -1;
		if(isNeedRefresh()==true){
			 SQLiteDatabase db = null;
			 try {
				 db = DatabaseManager.getInstance().openDatabase(); 
				 db.delete(table, null, null);
				
				 ContentValues values = new ContentValues();
				 values.put("did", GlobalInfo.did);
				 values.put("api_version", "5.2.1");
				 values.put("model", GlobalInfo.model);
				 values.put("innerVersion", GlobalInfo.innerVersion);
				 values.put("innerModel", GlobalInfo.innerModel);
				 values.put("osVersion", GlobalInfo.os_version);
				 values.put("osId", GlobalInfo.os_id);
				 values.put("manufacturer", GlobalInfo.manufacturer);
				 values.put("brand", GlobalInfo.brand); 
				 values.put("lang", GlobalInfo.language);
				 values.put("mfvVersion", GlobalInfo.mfvVersion);
				 // send=0 keeps the new row visible to getJsonRoot until deleteRecord flags it.
				 values.put("send", 0);
				 result = db.insert(table, null, values); 
			 } catch(Exception e){
				 Log.e(e.toString());
			 } finally {
				 DatabaseManager.getInstance().closeDatabase();
			 }
		 }
		return result;
	}
	
	/**
	 * Marks the device record as sent.
	 */
	public int deleteRecord(){
		// The update has no where clause, so every row is flagged. The result is the affected row
		// count, or -1 if the update threw.
		int result=-1;
		SQLiteDatabase db = null;
		try {
				db = DatabaseManager.getInstance().openDatabase(); 
				ContentValues values = new ContentValues();
				values.put("send", 1);
				result = db.update(table, values, null, null);
		} catch (Exception e) {
			Log.e(e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	   return result;
	}
 
}
