/*
 * Defines the SQLite schema for the statistics store: the helper opens statistics.db at the
 * version passed to SQLiteOpenHelper and creates six tables. On any version change, up or down, it
 * drops all six and recreates them empty.
 */
package com.talletia.statistics.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开数据库，数据库版本变化后，原来表结构中的数据会被清空
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "statistics.db";
	/**
	 * 数据库版本
	 */
	private static final int VERSION = 3; 

	public DBHelper(Context context) {
		// Passing VERSION here is what makes SQLiteOpenHelper call onUpgrade or onDowngrade when
		// the version stored in an existing file differs.
		super(context, DB_NAME, null, VERSION);
	}

	/*
	 * 升级或者降级以后，各表存放的记录都清空，然后重新建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	
		db.execSQL("CREATE TABLE IF NOT EXISTS device (did text primary key,api_version text,model text,innerModel text,innerVersion text,mfvVersion text,osVersion text,osId text,manufacturer text,brand text,lang text,mac text,send int,resolutions text)"); 
		db.execSQL("CREATE TABLE IF NOT EXISTS pv (sessionid integer,activity text,inTime integer,outTime integer)"); 
		// UNIQUE(time) makes a second insert with the same time fail instead of adding a duplicate
		// row.
		db.execSQL("CREATE TABLE IF NOT EXISTS usetimes (time integer,UNIQUE(time))"); 
		db.execSQL("CREATE TABLE IF NOT EXISTS events (time integer,event text,value text)"); 
		db.execSQL("CREATE TABLE IF NOT EXISTS exception (content text)"); 
		db.execSQL("CREATE TABLE IF NOT EXISTS daily (day text)"); 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS pv"); 
		db.execSQL("DROP TABLE IF EXISTS device"); 
		db.execSQL("DROP TABLE IF EXISTS usetimes"); 
		db.execSQL("DROP TABLE IF EXISTS events"); 
		db.execSQL("DROP TABLE IF EXISTS exception"); 
		db.execSQL("DROP TABLE IF EXISTS daily"); 
		onCreate(db);
	}

	/**
	 * This override is needed for a downgrade to succeed, because SQLiteOpenHelper's default
	 * onDowngrade throws.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS pv"); 
		db.execSQL("DROP TABLE IF EXISTS device"); 
		db.execSQL("DROP TABLE IF EXISTS usetimes"); 
		db.execSQL("DROP TABLE IF EXISTS events"); 
		db.execSQL("DROP TABLE IF EXISTS exception"); 
		db.execSQL("DROP TABLE IF EXISTS daily"); 
		onCreate(db);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Exceptions from close are swallowed so that super.finalize still runs.
			close();
		} catch (Exception exception) {
		}
		super.finalize();
	}
}
