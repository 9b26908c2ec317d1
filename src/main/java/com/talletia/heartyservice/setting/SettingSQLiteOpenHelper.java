/*
 * Single shared SQLiteOpenHelper for "setting.db" at schema version 10, created lazily with the
 * context from HeartyServiceApp.getDefault(). It exposes the table names used with this database
 * and one method that reads all white_apps rows and then empties that table.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

public class SettingSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final int SETTING_DB_VERSTION = 10;
	private static final String SETTING_DB = "setting.db";
	public static final String TB_WHITE_APPS = "white_apps";
	public static final String TB_APPINFOS = "appinfos";
	public static final String TB_LABELNAME_CACHE = "labelname_cache";
	public static final String TB_CACHE_WHITE_LIST = "CacheWhiteList";
	private static SettingSQLiteOpenHelper sInstance = null;
	private static final String TAG = "SettingSQLiteOpenHelper";
	private SettingSQLiteOpenHelper(Context context) {
		super(context, SETTING_DB, null, SETTING_DB_VERSTION);
	}

	/**
	 * Synchronized so that threads racing on the first call still create only one instance.
	 */
	public static synchronized SettingSQLiteOpenHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SettingSQLiteOpenHelper(HeartyServiceApp.getDefault());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	/**
	 * Queries all white_apps rows and then deletes every row from that table. If the query throws,
	 * the error is logged, no delete runs, and null is returned. The caller owns the
	 * returned cursor.
	 */
	public Cursor exportedToStratigyDb() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(TB_WHITE_APPS, null, null, null, null, null, null);
			// Makes the cursor run its query and fill its first window before the delete below
			// runs.
			cursor.getCount();
			db.execSQL("delete from "+TB_WHITE_APPS);
		} catch (Exception e) {
			Log.d(TAG, "error: no whiteapps");
		}
		return cursor;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG,"onUpgrade, oldVersion=" + oldVersion + ",newVersion=" + newVersion);

	}
}
