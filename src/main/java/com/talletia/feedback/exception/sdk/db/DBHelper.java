/*
 * SQLite helper for exception.db, kept as one lazily built instance per process. Its single table
 * holds one JSON report per row, keyed by an autoincrement id.
 */
package com.talletia.feedback.exception.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talletia.feedback.exception.sdk.GlobalInfo;

/**
 * The exception reports database; an upgrade empties it.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "exception.db";
	private static final int VERSION = 1;
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Opened on the context ZTEException.init (or the feedback manager) put in GlobalInfo.
	 */
	public static synchronized DBHelper getInstance() {
		if (instance == null) {
			// Built on the application context. GlobalInfo.context must be set before the first
			// call, or this line throws a NullPointerException.
			instance = new DBHelper(GlobalInfo.context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each row's content column stores the report as JSON text.
		db.execSQL("CREATE TABLE IF NOT EXISTS exception (id integer primary key autoincrement, content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS exception");
		onCreate(db);
	}
}
