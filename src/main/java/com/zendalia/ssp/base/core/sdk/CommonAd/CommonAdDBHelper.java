/*
 * Opens and creates the SQLite file that stores ad data as text keyed by a unique text id, and
 * provides the SQL for writing, reading and deleting one row by id.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CommonAdDBHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "ssp_common_ad_info.db";
  private static final int DATABASE_VERSION = 1;
  static final String TABLE_NAME = "common_ad_info";
  static final String COMMONAD_ID = "common_ad_id";
  static final String COMMONAD_DATA = "common_ad_data";
  private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( " + COMMONAD_ID + " TEXT UNIQUE , " + COMMONAD_DATA
      + " TEXT )";

  /**
   * Because the id column is UNIQUE, REPLACE removes any row with the same id before inserting, so
   * this works as insert-or-update.
   */
  static final String ADD_SQL = "REPLACE INTO " + TABLE_NAME + "( " + COMMONAD_ID + " , " + COMMONAD_DATA + " ) VALUES (?,?)";
  static final String FIND_SQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + COMMONAD_ID + " = ?";
  static final String DELETE_SQL = "DELETE FROM " + TABLE_NAME + " WHERE " + COMMONAD_ID + " = ?";

  CommonAdDBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE);
  }

  /**
   * Raising DATABASE_VERSION drops the table and recreates it empty, discarding every stored row.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    onCreate(db);
  }
}
