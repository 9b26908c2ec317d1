/*
 * Stores download records and per-app install-failure counts in a local SQLite database, and holds
 * the schema and the two REPLACE statements the database manager runs against it. The open helper
 * creates both tables the first time the database file is opened. On any version change it drops
 * both tables and recreates them, so stored rows do not survive a version bump. Column names are
 * shared as constants so that queries elsewhere in the package build against the same names.
 */
package com.zendalia.ssp.base.core.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {

    /**
     * Database file name passed to SQLiteOpenHelper; changing it opens a new, empty database
     * instead of the existing one.
     */
    private static final String DATABASE_NAME = "ssp_download_info.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open, which here
     * discards every download and install-failure row.
     */
    private static final int DATABASE_VERSION = 2;

    // download info table name
    static final String TABLE_NAME = "download_info";
    // install failed info table name
    static final String INSTALL_FAILED_TABLE_NAME = "install_failed_table_name";

    // column
    public static final String DOWNLOADED_TRACKER = "downloaded_tracker";
    public static final String INSTALLED_TRACKER = "installed_tracker";
    public static final String DEEP_LINK_TRACKER = "deep_link_tracker";
    public static final String OPEN_TRACKER = "open_tracker";
    public static final String CLICK_TRACKER = "click_tracker";
	public static final String S_DOWNLOADED_TRACKER = "s_downloaded_tracker";
    static final String FILE_SIZE = "size";
    static final String FILE_DESC = "desc";
    static final String FILE_DOWN_URL = "down_url";
    static final String FILE_DOWN_PATH = "down_path";
    static final String FILE_NAME = "name";
    private static final String APP_ICON = "app_icon";
    private static final String APP_VERSION = "app_version";
    private static final String RESERVE_1 = "reserve_1";
    private static final String RESERVE_2 = "reserve_2";
    public static final String DEEP_LINK_PATH = "deep_link_path";
    static final String FILE_STATE = "file_state";
    /**
     * Compared with start_time on each query: a row is purged once the current time minus
     * start_time exceeds this value, so both must use the unit of System.currentTimeMillis.
     */
    static final String DOWNLOAD_EXPIRATION_TIME = "download_expiration_time";
    static final String E_TAG = "e_tag";
    /**
     * Set to System.currentTimeMillis() whenever a row is written through ADD_SQL, so replacing a
     * record restarts its expiry window.
     */
    static final String START_TIME = "start_time";
    static final String NET_TYPE = "net_type";
    static final String APP_NAME = "app_name";
    static final String APP_PACKAGE_NAME = "app_package_name";
    /**
     * Failure counter. The insert statement reads the stored count for the same name and package,
     * falls back to 0 through IFNULL and adds one. A first failure therefore stores 1, and a third
     * stores 3.
     */
    static final String COUNT = "count";

    //download info table
    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
                    + FILE_NAME + " TEXT , "
                    + FILE_SIZE + " INTEGER , "
                    + FILE_DESC + " TEXT , "
                    + FILE_DOWN_URL + " TEXT , "
                    + DOWNLOADED_TRACKER + " TEXT , "
                    + INSTALLED_TRACKER + " TEXT , "
                    + APP_ICON + " TEXT , "
                    + APP_VERSION + " TEXT , "
                    + RESERVE_1 + " TEXT , "
                    + RESERVE_2 + " TEXT , "
                    + OPEN_TRACKER + " TEXT , "
                    + CLICK_TRACKER + " TEXT , "
                    + DEEP_LINK_TRACKER + " TEXT , "
                    + DEEP_LINK_PATH + " TEXT , "
                    + FILE_DOWN_PATH + " TEXT , "
                    + FILE_STATE + " INTEGER , "
                    + DOWNLOAD_EXPIRATION_TIME + " INTEGER , "
                    + START_TIME + " INTEGER , "
                    + NET_TYPE + " INTEGER , "
                    + E_TAG + " TEXT ,"
                    + "PRIMARY KEY("+ FILE_DOWN_URL +")"
                    + ");";

    //install failed table
    private static final String CREATE_INSTALL_FAILED_TABLE =
            "CREATE TABLE IF NOT EXISTS " + INSTALL_FAILED_TABLE_NAME + " ( "
                    + APP_NAME + " TEXT , "
                    + APP_PACKAGE_NAME + " TEXT , "
                    + COUNT + " INTEGER DEFAULT 0 , "
                    + "PRIMARY KEY("+ APP_NAME + " , " + APP_PACKAGE_NAME +")"
                    + ");";

    /**
     * Because down_url is the primary key, REPLACE deletes any row with the same URL before
     * inserting. A re-added download therefore overwrites the old record and leaves app_icon,
     * app_version, reserve_1 and reserve_2, which are not listed, as NULL. The sixteen
     * placeholders are bound by position, so the argument array in DownloadDBManager.add must keep
     * this column order.
     */
    static final String ADD_SQL = "REPLACE INTO " + TABLE_NAME + "("
            + FILE_NAME + " , "
            + FILE_SIZE + " , "
            + FILE_DESC + " , "
            + FILE_DOWN_URL + " , "
            + DOWNLOADED_TRACKER + " , "
            + INSTALLED_TRACKER + " , "
            + OPEN_TRACKER + " , "
            + CLICK_TRACKER + " , "
            + DEEP_LINK_TRACKER + " , "
            + DEEP_LINK_PATH + " , "
            + FILE_DOWN_PATH + " , "
            + FILE_STATE + " , "
            + DOWNLOAD_EXPIRATION_TIME + " , "
            + START_TIME + " , "
            + NET_TYPE + " , "
            + E_TAG + ")"
            + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    // the existing count of the same app is read back and increased by one
    static final String ADD_INSTALL_FAILED_INFO = "REPLACE INTO " + INSTALL_FAILED_TABLE_NAME + "("
            + APP_NAME + " , "
            + APP_PACKAGE_NAME + " , "
            + COUNT + " ) "
            + "VALUES (?,?,IFNULL((SELECT " + COUNT + " FROM " + INSTALL_FAILED_TABLE_NAME
            + " WHERE " + APP_NAME + " = ? AND " + APP_PACKAGE_NAME + " = ?),0)+1)";

    /**
     * Package-private, so only code in this package, such as DownloadDBManager, creates the
     * helper; no cursor factory is passed, so the default one is used.
     */
    DownloadDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // Runs only when the database file is first created; IF NOT EXISTS keeps it harmless if a
        // table is already present.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_INSTALL_FAILED_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both tables whatever oldVersion and newVersion are, so every upgrade path ends in
        // the same fresh schema with no data carried over.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS "+INSTALL_FAILED_TABLE_NAME);

        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_INSTALL_FAILED_TABLE);
    }

}
