/*
 * Creates and versions an SQLite database whose file name comes from the caller. It holds one
 * table, virustable, with one row per package and file path, carrying a result code, md5 and other
 * details. The table is made on first open, and any version increase drops it and makes it again.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AntivirusSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final int VERSION = 3;

	public static final String TB_VIRUS = "virustable";

	/**
	 * The primary key is the pair (pkgName, path). One package can have several rows at different
	 * paths, but a second row with the same pair conflicts with the existing one.
	 */
	private final String VIRUS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_VIRUS + " ("
			+ "pkgName TEXT," 
			+ "resultCode INTEGER,"
			+ "introduction TEXT," 
			+ "apkType INTEGER," 
			+ "path TEXT," 
			+ "softName TEXT,"
			+ "versionCode INTEGER,"
			+ "md5 TEXT,"
			+ "ignore INTEGER,"
			+ "modifyTime TEXT,"
			+ "cloud INTEGER,"
			+ "PRIMARY KEY (pkgName,path)" + ")";

	public AntivirusSQLiteOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(VIRUS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is carried over, so upgrading from any older version to VERSION 3 leaves the
		// table empty.
		db.execSQL("drop table if exists " + TB_VIRUS);
		onCreate(db);
	}

}
