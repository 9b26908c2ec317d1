/*
 * Defines the SQLite database that holds tracker URLs, cached error and exception reports, cached
 * ads, and report and ad-slot configuration. onCreate builds all six tables. onUpgrade drops and
 * rebuilds groups of them depending on the version being left.
 */
package com.zendalia.ssp.base.core.report.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdSQLHelper extends SQLiteOpenHelper {
	public static final String REPORT_CONFIG_TABLE = "report_config";

	public static final String ERROR_TABLE = "error_cache";
	public static final String EXCEPTION_TABLE = "exception_cache";

	/**广告消息**/
	public static final String LOCK_AD_CACHE_INFO = "ad_cache";

	public static final String AD_CONFIG_TABLE = "ad_config";

	private static final String DATABASE_NAME = "nubia_ad.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, so each new version needs a
	 * matching branch there.
	 */
	private static final int DATABASE_VERSION = 5;

	private static final String CREATE_TRACKERS_TABLE = "CREATE TABLE IF NOT EXISTS trackers( _id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL , last_request_time TEXT NOT NULL );";

	private static final String CREATE_ERO_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS error_cache( _id INTEGER PRIMARY KEY AUTOINCREMENT, error_msg TEXT NOT NULL);";

	private static final String CREATE_EXCEPTION_CACHE_TABLE = "CREATE TABLE IF NOT EXISTS exception_cache( _id INTEGER PRIMARY KEY AUTOINCREMENT, exception_msg TEXT NOT NULL);";

	/**
	 * Despite its name, this constant creates the ad_cache table named by LOCK_AD_CACHE_INFO; the
	 * ad_config table comes from CREATE_AD_SSP_CONFIG_TABLE.
	 */
	private static final String CREATE_AD_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS ad_cache( _id INTEGER UNIQUE, request_time TEXT NOT NULL, ad_cache TEXT NOT NULL );" ;
	private static final String CREATE_REPORT_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS report_config( _id INTEGER UNIQUE, request_time TEXT NOT NULL, config TEXT NOT NULL );";
	private static final String CREATE_AD_SSP_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS ad_config( _id INTEGER UNIQUE, request_time TEXT NOT NULL, slot_id TEXT NOT NULL, config TEXT NOT NULL );";

	/*SQLiteOpenHelper子类，能够更容易优化数据库的创建和更新。
	 * 需要重写onCreate()和onUpgrade()方法*/
	AdSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TRACKERS_TABLE);
		db.execSQL(CREATE_ERO_CACHE_TABLE);
		db.execSQL(CREATE_EXCEPTION_CACHE_TABLE);
		db.execSQL(CREATE_AD_CONFIG_TABLE);
		db.execSQL(CREATE_REPORT_CONFIG_TABLE);
		db.execSQL(CREATE_AD_SSP_CONFIG_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Worked example: upgrading from 3 to 5 runs both branches, so trackers, error_cache and
		// exception_cache are emptied and rebuilt and ad_cache is created if absent. Then
		// report_config and ad_config are dropped and rebuilt. Upgrading from 4 to 5 runs only the
		// second branch.
		if (oldVersion < 4) {
			db.execSQL("DROP TABLE IF EXISTS trackers");
			db.execSQL("DROP TABLE IF EXISTS error_cache");
			db.execSQL("DROP TABLE IF EXISTS exception_cache");
			db.execSQL(CREATE_TRACKERS_TABLE);
			db.execSQL(CREATE_ERO_CACHE_TABLE);
			db.execSQL(CREATE_EXCEPTION_CACHE_TABLE);
			// ad_cache is not dropped here, so IF NOT EXISTS keeps its existing rows.
			db.execSQL(CREATE_AD_CONFIG_TABLE);
		}
		// Both config tables are recreated empty, discarding any cached configuration.
		if (newVersion >= 5 && oldVersion <= 4) {
			db.execSQL("DROP TABLE IF EXISTS " + REPORT_CONFIG_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + AD_CONFIG_TABLE);
			db.execSQL(CREATE_REPORT_CONFIG_TABLE);
			db.execSQL(CREATE_AD_SSP_CONFIG_TABLE);
		}
	}
}
