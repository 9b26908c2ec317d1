package com.talletia.statistics.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Shares one DBHelper database among the DAOs: every openDatabase() is paired with a
 * closeDatabase(), and the database closes when the last user has closed it.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private static DBHelper mDatabaseHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	public static synchronized void initializeInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager();
			mDatabaseHelper = new DBHelper(context.getApplicationContext());
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter == 0) {
			return;
		}
		mOpenCounter--;
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
