/*
 * Reads rows from the ads table of a SQLite database whose name and version the caller supplies,
 * serializing each query on a class-wide lock and handing back a cursor the caller must close.
 */
package com.talletia.heartyservice.interceptad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeaturesDBHelper extends SQLiteOpenHelper {
	private static final String TABLE_NAME = "ads";
	private static Object dbLock = new Object();

	public FeaturesDBHelper(Context context, String dbName, int db_version) {
		super(context.getApplicationContext(), dbName, null, db_version);
	}

	/**
	 * Creates no schema, so a query works only when the database file already holds the ads table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public Cursor query(String []columns, String selection, String []selectionArgs) {
		synchronized (dbLock) {
			SQLiteDatabase db = getWritableDatabase();
			return db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);
		}
	}
}
