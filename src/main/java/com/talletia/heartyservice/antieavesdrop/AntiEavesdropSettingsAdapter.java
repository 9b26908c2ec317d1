/*
 * Keeps a SQLite table of package names that request audio recording, each with an integer score,
 * and moves that score as the watchdog learns whether killing an app stopped a recording.
 * AddUncertainEavesdropPackage inserts rows with the column default of 50.
 * getRunningUncertainEavesdropAppsOrderByProbability reads them back highest score first, keeping
 * only packages in running processes. The three record methods then step the score between 1, 25,
 * 50, 100 and values above 100. All methods share the one writable database opened in the
 * constructor.
 */
package com.talletia.heartyservice.antieavesdrop;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AntiEavesdropSettingsAdapter {
	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;

	private static final String DATABASE_NAME = "anti_eavesdrop.db";
	private static final String TABLE_ANTI_EAVESDROP_SETTING = "antiEavesdropSetting";
	private static final int DATABASE_VERSION = 1;
	private static final String ANTI_EAVESDROP_ID = "_id";
	private static final String ANTI_EAVESDROP_NAME = "name";
	private static final String ANTI_EAVESDROP_PROBABILITY = "probability";

	private AntiEavesdropWatchDog mWatchDog = null;

	public AntiEavesdropSettingsAdapter(AntiEavesdropWatchDog watchDog) {
		this.mDbHelper = new DatabaseHelper();
		// The database is opened once here and held for the adapter's lifetime; no method in this
		// class closes it.
		this.mDb = mDbHelper.getWritableDatabase();

		mWatchDog = watchDog;
	}

	public void AddUncertainEavesdropPackage(String packageName) {
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("select * from "
					+ TABLE_ANTI_EAVESDROP_SETTING + " where "
					+ ANTI_EAVESDROP_NAME + "=?", new String[] { packageName });
			// An existing row means nothing is inserted, so repeated package scans keep one row
			// per package and don't reset its score.
			if (cursor != null && cursor.getCount() > 0) {
				return;
			}

			ContentValues initialValues = new ContentValues();
			initialValues.put(ANTI_EAVESDROP_NAME, packageName);
			// Only the name is set, so the probability column takes its schema default of 50.
			mDb.insert(TABLE_ANTI_EAVESDROP_SETTING, null, initialValues);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public List<String> getRunningUncertainEavesdropAppsOrderByProbability() {
		List<String> runningUncertainEavesdropApps = new ArrayList<String>();

		HashSet<String> packageSet = new HashSet<String>();
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mWatchDog.am
				.getRunningAppProcesses();
		// A process can host several packages; the set collects every package of every running
		// process without repeats.
		for (ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
			for (String package_name : runningProcess.pkgList) {
				if (!packageSet.contains(package_name)) {
					packageSet.add(package_name);
				}
			}
		}

		Cursor cursor = null;
		try {
			// Highest score comes first, and only running packages are kept, so this order is the
			// order in which the strategy kills candidates.
			cursor = mDb.rawQuery("select " + ANTI_EAVESDROP_NAME + " from "
					+ TABLE_ANTI_EAVESDROP_SETTING + " order by "
					+ ANTI_EAVESDROP_PROBABILITY + " desc", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String pkgName = cursor.getString(0);
					if (packageSet.contains(pkgName)) {
						runningUncertainEavesdropApps.add(pkgName);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return runningUncertainEavesdropApps;
	}

	public void recordCheckedUncertainEavesdropApp(
			String uncertainEavesdropApp) {
		Cursor cursor = null;
		// A package with no row keeps 25, falls into the no-change branch and returns without an
		// update.
		long probability = 25;
		try {
			cursor = mDb.rawQuery(
					"select " + ANTI_EAVESDROP_PROBABILITY + " from "
							+ TABLE_ANTI_EAVESDROP_SETTING + " where "
							+ ANTI_EAVESDROP_NAME + "=?",
					new String[] { uncertainEavesdropApp });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					probability = cursor.getLong(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Killing this app left the recording going, so its score drops: 101 becomes 100, 100
		// becomes 50, 50 becomes 25, and any other value such as 25 or 1 is left unchanged.
		if (probability > 100) {
			probability--;
		} else if (probability == 100) {
			probability = 50;
		} else if (probability == 50) {
			probability = 25;
		} else {
			return;
		}
		mDb.execSQL("update " + TABLE_ANTI_EAVESDROP_SETTING + " set "
				+ ANTI_EAVESDROP_PROBABILITY + "=" + probability + " where "
				+ ANTI_EAVESDROP_NAME + "=?", new Object[] { uncertainEavesdropApp });
	}

	public void recordEavesdropApp(String eavesdropApp) {
		Cursor cursor = null;
		long probability = 50;
		try {
			cursor = mDb.rawQuery("select " + ANTI_EAVESDROP_PROBABILITY
					+ " from " + TABLE_ANTI_EAVESDROP_SETTING + " where "
					+ ANTI_EAVESDROP_NAME + "=?", new String[] { eavesdropApp });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					probability = cursor.getLong(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Killing this app ended the recording during a call: scores at or above 100 climb by one
		// (100 becomes 101), and anything lower jumps straight to 100, ahead of apps still at 50.
		if (probability >= 100) {
			probability++;
			mDb.execSQL("update " + TABLE_ANTI_EAVESDROP_SETTING + " set "
					+ ANTI_EAVESDROP_PROBABILITY + "=" + probability
					+ " where " + ANTI_EAVESDROP_NAME + "=?",
					new Object[] { eavesdropApp });
		} else {
			mDb.execSQL("update " + TABLE_ANTI_EAVESDROP_SETTING + " set "
					+ ANTI_EAVESDROP_PROBABILITY + "=100 where "
					+ ANTI_EAVESDROP_NAME + "=?", new Object[] { eavesdropApp });
		}
	}

	public void recordSafeApps(List<String> apps) {
		if (apps.size() > 0) {
			for (String app : apps) {
				Cursor cursor = null;
				long probability = 1;
				try {
					cursor = mDb.rawQuery("select " + ANTI_EAVESDROP_PROBABILITY
							+ " from " + TABLE_ANTI_EAVESDROP_SETTING + " where "
							+ ANTI_EAVESDROP_NAME + "=?", new String[] { app });
					if (cursor != null) {
						while (cursor.moveToNext()) {
							probability = cursor.getLong(0);
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// Apps never reached in the kill pass decay: 101 becomes 100, 100 becomes 50, and
				// every value below 100 falls to 1, so 50 becomes 1.
				if (probability > 100) {
					probability--;
				} else if (probability == 100) {
					probability = 50;
				} else {
					probability = 1;
				}
				mDb.execSQL("update " + TABLE_ANTI_EAVESDROP_SETTING + " set "
						+ ANTI_EAVESDROP_PROBABILITY + "=" + probability + " where "
						+ ANTI_EAVESDROP_NAME + "=?", new Object[] { app });
				Log.e("record", "recordSafeApps:" + app);
			}
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper() {
			super(HeartyServiceApp.getDefault(), DATABASE_NAME, null,
					DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The index on name serves the by-name lookups in the add and record methods.
			db.execSQL("CREATE TABLE " + TABLE_ANTI_EAVESDROP_SETTING + " ( "
					+ ANTI_EAVESDROP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ ANTI_EAVESDROP_NAME + " TEXT NOT NULL, "
					+ ANTI_EAVESDROP_PROBABILITY + " INTEGER DEFAULT 50);");
			db.execSQL("CREATE INDEX anti_eavesdrop_name_index ON "
					+ TABLE_ANTI_EAVESDROP_SETTING + " ("
					+ ANTI_EAVESDROP_NAME + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table, so every stored score is lost and rows come back
			// at 50 from the next package scan.
			db.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_ANTI_EAVESDROP_SETTING);
			onCreate(db);
		}
	}

}
