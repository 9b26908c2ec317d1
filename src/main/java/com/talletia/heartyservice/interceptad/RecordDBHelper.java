/*
 * Stores per-package records (version, ads text, block flag) in a local SQLite table and wraps
 * insert, query, update, delete and a full clear. Every call opens the writable database under one
 * static lock, so calls through different instances of this class never run at the same time;
 * query cursors stay open for the caller to close.
 */
package com.talletia.heartyservice.interceptad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ad_record.db";
	/**
	 * Raising this drops and recreates the table through onUpgrade, which loses all stored
	 * records.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_NAME = "ad_record";
	private static Object dbLock = new Object();

	public RecordDBHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY, pkgname TEXT, version INTEGER, "
				+ "ads TEXT, isblock INTEGER" + ")");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public long insert(ContentValues cv) {
		synchronized (dbLock) {
			// Returns the new row ID, or -1 if the insert fails.
			return getWritableDatabase().insert(TABLE_NAME, null, cv);
		}
	}
	
	public Cursor query(String []columns, String selection, String []selectionArgs) {
		synchronized (dbLock) {
			SQLiteDatabase db = getWritableDatabase();
			return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		}
	}
	
	public int delete(String whereClause, String[] whereArgs) {
		synchronized (dbLock) {
			return getWritableDatabase().delete(TABLE_NAME, whereClause, whereArgs);
		}
	}
	
	public int clear() {
		synchronized(dbLock) {
			// A null where clause deletes every row, and the number of removed rows is returned.
			return getWritableDatabase().delete(TABLE_NAME, null, null);
		}	
	}
	
	public int update(ContentValues cv, String whereClause, String[] whereArgs) {
		synchronized (dbLock) {
			return getWritableDatabase().update(TABLE_NAME, cv, whereClause, whereArgs);
		}
	}
}
