/*
 * Places a prebuilt SQLite file in the app's databases directory before SQLiteOpenHelper opens it,
 * and supplies the schema for the public_black_white table when the helper needs to create or
 * rebuild it. The constructor calls prepareDatabaseFile right after super. The helper opens the
 * database only on a later getReadableDatabase or getWritableDatabase call, so the copied file is
 * already in place by then.
 */
package com.jallaren.antispam.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallaren.antispam.DataFileInstaller;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

public class BlackWhiteDbHelper extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "public_black_white";

	private static final String DATABASE_NAME = "nq_public_blackwhite.db";

	/**
	 * MessageFormat template where {0} becomes the package name, so the package com.example.app
	 * yields /data/data/com.example.app/databases.
	 */
	public static String DATABASES_PATH_FORMAT = "/data/data/{0}/databases";

	public BlackWhiteDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		prepareDatabaseFile(context);
	}

	private void prepareDatabaseFile(Context context) {
		MessageFormat mf = new MessageFormat(DATABASES_PATH_FORMAT);
		String dbFileDir = mf.format(new Object[] { context.getPackageName() });
		File dbDir = new File(dbFileDir);
		if ((!dbDir.exists()) || (!dbDir.isDirectory())) {
			dbDir.mkdir();
		}
		File dbFile = new File(dbDir, DATABASE_NAME);
		// Copies only when no file exists, so a database the app has already written to is kept.
		if (!dbFile.exists()) {
			try {
				DataFileInstaller fi = new DataFileInstaller();
				fi.copyResource(context, "/res/raw/" + DATABASE_NAME, dbFile);
			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db != null) {
			db.execSQL(CREATE_TABLE_SQL);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table with all its rows and recreates it empty, so rows from the copied file
		// do not survive an upgrade.
		if (db != null && newVersion > oldVersion) {
			db.execSQL("drop table if exists " + TABLE_NAME + ";");
			onCreate(db);
		}
	}

	/**
	 * Yields a public_black_white table with columns _id (integer primary key autoincrement), type
	 * (integer), name (text) and address (text not null). "if not exists" leaves a table already
	 * present in the copied file untouched.
	 */
	private static final String CREATE_TABLE_SQL = new StringBuffer("create table if not exists  ")//
			.append(TABLE_NAME).append("(").append("_id")//
			.append(" integer primary key autoincrement ")//
			.append(",").append("type")//
			.append(" integer ")//
			.append(",").append("name")//
			.append(" text ")//
			.append(",")
			.append("address")//
			.append(" text not null ")//
			.append(");").toString();
}
