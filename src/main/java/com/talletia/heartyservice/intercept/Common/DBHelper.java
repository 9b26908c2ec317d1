/*
 * Stores intercepted calls, SMS, MMS PDUs, RMS messages and a contact list in one shared SQLite
 * database, and wraps reads, writes, transactions and schema changes on it. One instance is built
 * lazily from the application context, and its SQLiteOpenHelper hands create and upgrade back to
 * this class; some table layouts depend on whether the device is multi-SIM or subscription columns
 * are known. Most data methods hold mDBLock while they touch the database, and the same lock
 * guards the delayed close that close() posts on a main-looper Handler. The query methods cancel a
 * pending close, while bulkInsert and execTransaction schedule one when they finish. Rename, copy,
 * drop and add-column helpers support changing tables at run time.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import com.talletia.heartyservice.intercept.Tencent.CallLogx;
import com.talletia.heartyservice.intercept.Tencent.SimpleCallback;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

public final class DBHelper {

    private static final String TAG = "InterceptDBHelper";

    /**
     * Built on the context's main looper, so the delayed close always runs on the main thread; it
     * is used only to post and cancel mCloseDatabaseRunnable.
     */
    private Handler mHandler;

    /**
     * Closing this helper does not end its use, because the next getWritableDatabase or
     * getReadableDatabase call opens the database again.
     */
    private SQLiteOpenHelper mDatabase;

    /**
     * Set once by getInstance(Context) and never cleared.
     */
    private static DBHelper mInstance = null;

    /**
     * Static lock shared by the data methods and the close runnable, so a scheduled close cannot
     * run in the middle of a guarded statement.
     */
    private static Object mDBLock = new Object();

    public static final String TB_CONTACT_LIST = "contactlist";

    public static final String TB_PIM_CALL_LOG = "pimcalllog";

    public static final String TB_SMSLOG = "smslog";
    
    public static final String TB_PDU_LOG = "pdu";

    public static final String TB_RMSLOG = "rmslog";

    private static final String DB_NAME = "qqpimsecure.zte.db";

    /**
     * Raising this makes onUpgrade run with the stored version as oldVersion. A database at 13
     * matches no upgrade step, so only the trailing onCreate runs, and it adds just the tables
     * that are missing.
     */
    private static final int DB_VERSION = 14;

    /**
     * ringStatus and SMStatus default to 1; simid defaults to 0, the same default the version 9
     * upgrade step gives existing rows.
     */
    private final String CONTACT_LIST_CREATE = "CREATE TABLE IF NOT EXISTS contactlist"
            + " (id INTEGER PRIMARY KEY," +
            "name TEXT," +
            "number TEXT," +
            "type INTEGER DEFAULT(0)," +
            "ringStatus INTEGER DEFAULT(1)," +
            "SMStatus INTEGER DEFAULT(1)," +
            "simid INTEGER DEFAULT(0))";

    /**
     * Single-SIM call log layout, used by onCreate when SimManager reports a single SIM.
     */
    private final String PIM_CALL_LOG_CREATE = "CREATE TABLE IF NOT EXISTS pimcalllog"
            + " (id INTEGER PRIMARY KEY," +
            "privateflag INTEGER," +
            "number TEXT," +
            "date INTEGER," +
            "duration INTEGER," +
            "type INTEGER," +
            "tagnew INTEGER," +
            "name TEXT," +
            "read_extend INTEGER," +
            "numbertype INTEGER," +
            "intercept_type INTEGER," +
            "numberlabel TEXT," +
            "subscription_id TEXT)";
    
    /**
     * Same as the single-SIM layout plus subscription_component_name and mode_id.
     */
    private final String PIM_CALL_LOG_CREATE_MSIM = "CREATE TABLE IF NOT EXISTS pimcalllog"
        + " (id INTEGER PRIMARY KEY," +
        "privateflag INTEGER," +
        "number TEXT," +
        "date INTEGER," +
        "duration INTEGER," +
        "type INTEGER," +
        "tagnew INTEGER," +
        "name TEXT," +
        "read_extend INTEGER," +
        "numbertype INTEGER," +
        "intercept_type INTEGER," +
        "numberlabel TEXT," +
        "subscription_component_name TEXT," +
        "mode_id INTEGER," +
        "subscription_id TEXT)";

    /**
     * Single-SIM SMS layout with 15 columns; date is kept as TEXT here, unlike the INTEGER dates
     * of the other tables.
     */
    private final String SMSLOG_CREATE = "CREATE TABLE IF NOT EXISTS smslog"
            + " (id INTEGER PRIMARY KEY," +
            "thread_id INTEGER," +
            "address TEXT," +
            "person INTEGER," +
            "date TEXT," +
            "protocol INTEGER," +
            "read INTEGER," +
            "status INTEGER," +
            "type INTEGER," +
            "subject TEXT," +
            "body TEXT," +
            "service_center TEXT," +
            "displayName TEXT," +
            "read_extend INTEGER," +
            "intercept_type INTEGER)";
    
    /**
     * Adds sim_id before intercept_type, giving 16 columns. onCreate chooses this when
     * SmsLog.COLUMN_SUBSCRIPTION is non-null, but newSMSTable chooses it by isMultiSim.
     */
    private final String SMSLOG_CREATE_MSIM = "CREATE TABLE IF NOT EXISTS smslog"
        + " (id INTEGER PRIMARY KEY," +
        "thread_id INTEGER," +
        "address TEXT," +
        "person INTEGER," +
        "date TEXT," +
        "protocol INTEGER," +
        "read INTEGER," +
        "status INTEGER," +
        "type INTEGER," +
        "subject TEXT," +
        "body TEXT," +
        "service_center TEXT," +
        "displayName TEXT," +
        "read_extend INTEGER," +
        "sim_id INTEGER," +
        "intercept_type INTEGER)";
    
    /**
     * Keyed on _id rather than id. An upgrade from version 12 drops this table so the trailing
     * onCreate rebuilds it with this layout.
     */
    private final String MMSLOG_CREATE = "CREATE TABLE IF NOT EXISTS "+DBHelper.TB_PDU_LOG+" ("
    		+"_id INTEGER PRIMARY KEY,"
    		+"thread_id INTEGER,"
            + "date INTEGER,"
            + "date_sent INTEGER DEFAULT 0,"
            + "msg_box INTEGER,"
            + "read INTEGER DEFAULT 0,"
            + "m_id TEXT,"
            + "sub TEXT,"
            + "sub_cs INTEGER,"
            + "ct_t TEXT,"
            + "ct_l TEXT,"
            + "exp INTEGER,"
            + "m_cls TEXT,"
            + "m_type INTEGER,"
            + "v INTEGER,"
            + "m_size INTEGER,"
            + "pri INTEGER,"
            + "rr INTEGER,"
            + "rpt_a INTEGER,"
            + "resp_st INTEGER,"
            + "st INTEGER,"
            + "tr_id TEXT,"
            + "retr_st INTEGER,"
            + "retr_txt TEXT,"
            + "retr_txt_cs INTEGER,"
            + "read_status INTEGER,"
            + "ct_cls INTEGER,"
            + "resp_txt TEXT,"
            + "d_tm INTEGER,"
            + "d_rpt INTEGER,"
            + "locked INTEGER DEFAULT 0,"
            + "sub_id INTEGER DEFAULT -1, "
            + "phone_id INTEGER DEFAULT -1, "
            + "seen INTEGER DEFAULT 0,"
            
            + "creator TEXT,"
            + "recipient_cc_ids TEXT,"
            + "recipient_bcc_ids TEXT,"
            + "address TEXT,"
            
            + "interceptType INTEGER,"
            + "text_only INTEGER DEFAULT 0"+");";

	    private final String RMSLOG_CREATE = "CREATE TABLE IF NOT EXISTS " + TB_RMSLOG+" ("
	    		+ "_id INTEGER PRIMARY KEY,"
	    		+ "thread_id INTEGER,"
	    		+ "rms_address TEXT,"
	            + "date INTEGER,"
	            + "date_sent INTEGER,"
	            + "read INTEGER,"
	            + "seen INTEGER,"
	            + "locked INTEGER,"
	            + "sub_id INTEGER,"
	            + "rms_status INTEGER,"
	            + "rms_type INTEGER,"
	            + "rms_body TEXT,"
	            + "rms_message_type INTEGER,"
	            + "rms_error_code INTEGER,"
	            + "file_name TEXT,"
	            + "file_type TEXT,"
	            + "file_path TEXT,"
	            + "file_expire INTEGER,"
	            + "file_duration INTEGER,"
	            + "thumb_path TEXT,"
	            + "trans_id TEXT,"
	            + "file_size INTEGER,"
	            + "trans_size INTEGER,"
	            + "imdn_string TEXT,"
	            + "imdn_type INTEGER,"
	            + "imdn_status TEXT,"
	            + "timestamp INTEGER,"
	            + "group_chat_id TEXT,"
	            + "pa_uuid TEXT,"
	            + "contribution_id TEXT,"
	            + "conversation_id TEXT,"
	            + "rms_extra TEXT,"
	            + "mix_type INTEGER,"
	            + "chatbot_service_id TEXT,"
	            + "rms_extra2 TEXT,"
	            + "sms_id INTEGER,"
	            + "traffic_type TEXT"
	            +")";

    /**
     * Runs on the main thread CLOSE_DELAY_TIME after close() was last called, and takes mDBLock so
     * it waits for any guarded statement in progress.
     */
    private Runnable mCloseDatabaseRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mDBLock) {
                mDatabase.close();
            }
        }
    };

    /**
     * Delay in milliseconds before a scheduled close runs.
     */
    private static final long CLOSE_DELAY_TIME = 3000;

    /**
     * Private so that getInstance remains the only way to get an instance.
     */
    private DBHelper(Context ctx) {
        mHandler = new Handler(ctx.getMainLooper());
        // Anonymous helper that forwards creation and upgrade to this class, so the schema rules
        // stay in one place.
        mDatabase = new SQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {
            
            @Override
            public void onCreate(SQLiteDatabase db) {
                DBHelper.this.onCreate(db);
            }
            
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DBHelper.this.onUpgrade(db, oldVersion, newVersion);
            }
            // Only logs. The default SQLiteOpenHelper behaviour throws on a downgrade, so here a
            // database from a newer build is opened with its tables left as they are.
            @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion,
                        int newVersion) {
                    Log.d(TAG, "onDowngrade-->newVersion:"+newVersion + "oldVersion:" +oldVersion);
                }
            };
        // Opens the writable database at once, so onCreate or onUpgrade run during the first
        // getInstance call rather than on the first query.
        mDatabase.getWritableDatabase().setLockingEnabled(false);
    }

    /**
     * Uses the application context, so the singleton does not hold on to an activity.
     */
    public synchronized static DBHelper getInstance() {
        return DBHelper.getInstance(HeartyServiceApp.getContext());
    }

    /**
     * Callers using the helper directly do not take mDBLock and neither cancel nor schedule the
     * delayed close.
     */
    public SQLiteOpenHelper getDatabase() {
        return mDatabase;
    }
    
    /**
     * The method is already synchronized on the class, so the inner null check under
     * DBHelper.class only repeats the same guard.
     */
    private synchronized static DBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    mInstance = new DBHelper(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * Every statement uses IF NOT EXISTS, so this is also run at the end of onUpgrade to create
     * any table that is missing or was dropped, leaving existing tables untouched.
     */
    private void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        db.execSQL(CONTACT_LIST_CREATE);
        // The call-log layout is chosen by SIM count at creation time; later upgrades add columns
        // to whichever layout exists.
        if ((SimManager.getInstance().isMultiSim() == false)) {
           db.execSQL(PIM_CALL_LOG_CREATE);
        } else {
           db.execSQL(PIM_CALL_LOG_CREATE_MSIM);
        }
        // The SMS layout is chosen by whether SmsLog knows a subscription column, not by SIM
        // count.
        if (SmsLog.COLUMN_SUBSCRIPTION == null) {
            db.execSQL(SMSLOG_CREATE);
        } else{
            db.execSQL(SMSLOG_CREATE_MSIM);
        }
        db.execSQL(MMSLOG_CREATE);

        Log.d(TAG, "RMSLOG_CREATE");
        db.execSQL(RMSLOG_CREATE);
    }

    /**
     * Each step tests oldVersion on its own, so an old database passes through every step that
     * applies. Tracing oldVersion 1: drop mms_part and last_scan_log, add the subscription columns
     * if known, add call-log intercept_type (<7), SMS sim_id (<8), contact simid (<9), SMS
     * intercept_type (<10), call-log subscription_component_name (<11), then onCreate.
     */
    private void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade____oldVersion=" + oldVersion + "___newVersion=" + newVersion);
        if (oldVersion == 1 || oldVersion == 2) {
            dropTable("mms_part", db);
            dropTable("last_scan_log", db);
        }
        // Only version 12 drops the PDU table; the onCreate call at the end recreates it empty.
        if(oldVersion == 12) {
            dropTable(TB_PDU_LOG, db);
        }

        // The added column's name and default come from CallLogx, SmsLog and SimManager at upgrade
        // time, so each is added only when its column name is non-null.
        if (oldVersion == 3 || oldVersion == 2 || oldVersion == 1) {
            if (CallLogx.COLUMN_SUBSCRIPTION != null) {
                String sql = "alter table ";
                sql += TB_PIM_CALL_LOG;
                sql += " add ";
                sql += CallLogx.COLUMN_SUBSCRIPTION;
                sql += " INTEGER default ";
                sql += SimManager.getInstance().getCalllogColumnDefaultValue();
                sql += ";";
                db.execSQL(sql);
            }
            if (SmsLog.COLUMN_SUBSCRIPTION != null) {
                String sql = "alter table ";
                sql += TB_SMSLOG;
                sql += " add ";
                sql += SmsLog.COLUMN_SUBSCRIPTION;
                sql += " INTEGER default ";
                sql += SimManager.getInstance().getSmsColumnDefaultValue();
                sql += ";";
                db.execSQL(sql);
            }
        }
        // Applies only when the call-log subscription column is named sub_id and SimManager's
        // isQCQrdVersion is true; the default is taken from the SMS default value. Errors are
        // logged and the upgrade goes on.
        if ((oldVersion == 4 || oldVersion == 5) &&
                "sub_id".equals(CallLogx.COLUMN_SUBSCRIPTION) && SimManager.getInstance()
                        .isQCQrdVersion()) {
            String sql = "alter table ";
            sql += TB_PIM_CALL_LOG;
            sql += " add ";
            sql += CallLogx.COLUMN_SUBSCRIPTION;
            sql += " INTEGER default ";
            sql += SimManager.getInstance().getSmsColumnDefaultValue();
            sql += ";";
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e("DBHelper", "jsmith debug onUpgrade err:" + e);
            }
        }
        // Not wrapped in a try, so an SQL error here leaves onUpgrade with an exception and the
        // upgrade fails.
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + TB_PIM_CALL_LOG +" ADD intercept_type INTEGER NOT NULL DEFAULT -1;");
        }
        // This step and the next two catch SQLiteException, log it and continue with the later
        // steps.
        if (oldVersion < 8) {
            try{
                db.execSQL("ALTER TABLE " + TB_SMSLOG +" ADD sim_id INTEGER NOT NULL DEFAULT -1;");
            } catch (SQLiteException e) {
                Log.e("mlxx", "oldVersion < 8 Upgrade err:" + e);
            }
        }
        if (oldVersion < 9) {
            try{
                db.execSQL("ALTER TABLE " + TB_CONTACT_LIST +" ADD simid INTEGER NOT NULL DEFAULT 0;");
            } catch (SQLiteException e){
                Log.e("mlxx", "oldVersion < 9 Upgrade err:" + e);
            }
        }
        if (oldVersion < 10) {
            try{
                db.execSQL("ALTER TABLE " + TB_SMSLOG +" ADD intercept_type INTEGER NOT NULL DEFAULT -1;");
            } catch (SQLiteException e) {
                Log.e("mlxx", "oldVersion < 10 Upgrade err:" + e);
            }
        }
        // Like the version 7 step, an error here is not caught.
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE " + TB_PIM_CALL_LOG +" ADD subscription_component_name TEXT;");
        }
        
        onCreate(db);
    }
    
    /**
     * Counts matching rows in sqlite_master; gives false for a null database, a missing table or
     * any exception while querying.
     */
    private boolean isTableExist(SQLiteDatabase db, String table) {
        boolean result = false;
        if (db != null) {
            Cursor cursor = null;
            try {
                String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";  
                cursor = db.rawQuery(sql, new String[] { String.valueOf(table) });
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "isTableExist Exception-->"+ e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Cancels a pending close first so the database is not closed just after this read starts. The
     * caller receives an open cursor and must close it.
     */
    public Cursor query(String queryStr) {
        checkTheadValid();
        mHandler.removeCallbacks(mCloseDatabaseRunnable);
        synchronized (mDBLock) {
            return mDatabase.getReadableDatabase().rawQuery(queryStr, null);
        }
    }

    /**
     * Opens the writable database even though it only reads; otherwise it behaves like the raw
     * query above.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        checkTheadValid();
        mHandler.removeCallbacks(mCloseDatabaseRunnable);
        synchronized (mDBLock) {
            SQLiteDatabase database = mDatabase.getWritableDatabase();
            return database.query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy);
        }
    }

    /**
     * Unlike the query methods, it leaves any scheduled close in place.
     */
    public void noneQuery(String queryStr) {
        checkTheadValid();
        synchronized (mDBLock) {
            SQLiteDatabase database = mDatabase.getWritableDatabase();
            database.execSQL(queryStr);
        }
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        checkTheadValid();
        synchronized (mDBLock) {
            SQLiteDatabase database = mDatabase.getWritableDatabase();
            return database.insert(table, nullColumnHack, values);
        }
    }

    /**
     * Same as the insert above with no nullColumnHack, so an empty ContentValues makes that insert
     * fail.
     */
    public long insert(String table, ContentValues values) {
        checkTheadValid();
        synchronized (mDBLock) {
            return mDatabase.getWritableDatabase().insert(table, null, values);
        }
    }

    /**
     * Inserts all rows in one transaction; returns 0 as soon as one insert fails.
     */
    public int bulkInsert(String tableName, ContentValues[] values) {
        // All inserts share one transaction: when any insert returns a negative id, the method
        // returns 0 and the finally block ends the transaction without marking it successful,
        // undoing earlier rows. Three good rows return 3; an empty array commits nothing and also
        // returns 0.
        synchronized (mDBLock) {
            SQLiteDatabase db = mDatabase.getWritableDatabase();            

            db.beginTransaction();

            try {
                int numValues = values.length;
                for (int i = 0; i < numValues; i++) {
                    if (db.insert(tableName, null, values[i]) < 0) {
                        return 0;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // Schedules the delayed close whether the batch succeeded or not.
                DBHelper.this.close();
            }
            return values.length;
        }
    }

    /**
     * Returns the number of rows deleted.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        checkTheadValid();
        synchronized (mDBLock) {
            SQLiteDatabase database = mDatabase.getWritableDatabase();
            return database.delete(table, whereClause, whereArgs);
        }
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        checkTheadValid();
        synchronized (mDBLock) {
            SQLiteDatabase database = mDatabase.getWritableDatabase();
            return database.update(table, values, whereClause, whereArgs);
        }
    }

    /**
     * Passing a null where clause deletes every row but keeps the table; the row count is
     * returned.
     */
    public int deleteTable(String tableName) {
        checkTheadValid();
        synchronized (mDBLock) {
            return mDatabase.getWritableDatabase().delete(tableName, null, null);
        }
    }

    /**
     * Works on the database handed to onUpgrade rather than the helper's, since it runs while the
     * helper is still opening.
     */
    private void dropTable(String table, SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder(64);
        stringBuilder.append("DROP TABLE IF EXISTS ").append(table);
        String sql = stringBuilder.toString();
        db.execSQL(sql);
    }

    /**
     * Builds and runs the same DROP TABLE IF EXISTS statement as dropTable on the given database.
     */
    private void Table(String table, SQLiteDatabase db) {
        StringBuilder stringBuilder = new StringBuilder(64);
        stringBuilder.append("DROP TABLE IF EXISTS ").append(table);
        String sql = stringBuilder.toString();
        db.execSQL(sql);
    }

    /**
     * The callback receives this helper. Its calls through insert, update and the others take
     * mDBLock again, which Java allows on the same thread, and get the same database, so they join
     * this transaction. It returns true or passes on the callback's exception after rolling back;
     * a close is scheduled in both cases.
     */
    public boolean execTransaction(SimpleCallback callback) {
        checkTheadValid();
        synchronized (mDBLock) {
            SQLiteDatabase database = mDatabase.getWritableDatabase();

            database.beginTransaction();
            try {
                callback.onCallback(this);
                database.setTransactionSuccessful();
                return true;
            } finally {
                database.endTransaction();
                DBHelper.this.close();
            }
        }
    }

    /**
     * Schedules the database to be closed after a short delay.
     */
    public synchronized void close() {
        mHandler.removeCallbacks(mCloseDatabaseRunnable);
        mHandler.postDelayed(mCloseDatabaseRunnable, CLOSE_DELAY_TIME);
    }

    /**
     * Has an empty body; calling it has no effect.
     */
    private void checkTheadValid() {
    }
    
    /**
     * LIMIT 0 returns no rows but the cursor still carries the column names. Returns null when the
     * query fails, such as for a missing table, since the exception is only logged.
     */
    public String[] fetchColumnNamesByTableName(String tableName) {
		String sql = null;
		String[] columnName = null;
		
		checkTheadValid();
		mHandler.removeCallbacks(mCloseDatabaseRunnable);
		sql = "select * " + " from " + tableName + " LIMIT 0";
		Cursor cursor = null;
		synchronized (mDBLock) {
			SQLiteDatabase database = mDatabase.getWritableDatabase();
			try {
				cursor = database.rawQuery(sql, null);
				if (cursor != null) {
					columnName = cursor.getColumnNames();
				}
			} catch (Exception e) {
				Log.v(TAG, "fetchColumnNamesByTableName cursor e=" + e);
			}finally{
			    if (cursor != null) {
			        cursor.close();
			    }
			}
		}
		
		return columnName;
		
	}
	
	/**
	 * Returns 1 if the field exists, 0 if not, -1 if the columns could not be read.
	 */
	public int haveFieldInTable(String tableName,String mField){
	    // Starts at -1 and moves to 0 only once the column names were read, so callers can tell a
	    // missing table from a missing column.
	    int isField = -1;
	    String[] f = fetchColumnNamesByTableName(tableName);
	    if(f!=null){
	        isField = 0;
	        for(String field : f){
	            Log.v(TAG, "haveFieldInTable----field = "+field);
	            // An exact, case-sensitive match against each column name.
	            if(mField.equals(field)){
	                isField = 1;
	                break;
	            }
	        }
	    }
	    return isField;
	}

	/**
	 * Appends Old to the name, e.g. smslog becomes smslogOld, the name copyTableToTableOld reads
	 * from.
	 */
	public void renameTableName(String tableName) {
		
		
		String sql = null;
		sql = "ALTER TABLE " +tableName + " RENAME TO "+tableName+"Old";
		
		synchronized (mDBLock) {
			SQLiteDatabase database = mDatabase.getWritableDatabase();
			database.execSQL(sql);
		}
		
		
		
	}

	/**
	 * Does not take mDBLock. Because of IF NOT EXISTS it creates a table only when smslog is
	 * absent, such as after it was renamed.
	 */
	public void newSMSTable() {
		if (SimManager.getInstance().isMultiSim() == true) {
			Log.v(TAG, "new msim table");
			mDatabase.getWritableDatabase().execSQL(SMSLOG_CREATE_MSIM);
		}else{
			Log.v(TAG, "new sim table");
			mDatabase.getWritableDatabase().execSQL(SMSLOG_CREATE);
		}

	}

	/**
	 * Runs without mDBLock on the helper's writable database.
	 */
	public void dropTable(String tableName) {
		String sql = null;
		sql = "DROP TABLE IF EXISTS " + tableName ;
		mDatabase.getWritableDatabase().execSQL(sql);
	}
	
	/**
	 * RENAME COLUMN needs SQLite 3.25 or later; on older SQLite the statement throws.
	 */
	public void changeColumnName(String tableName ,String oldColumn,String newColumn) {
        String sql = null;
        
        sql = "ALTER TABLE " +tableName + " RENAME COLUMN "+oldColumn+" TO "+newColumn;
        synchronized (mDBLock) {
            SQLiteDatabase database = mDatabase.getWritableDatabase();
            database.execSQL(sql);
        }
	}

	/**
	 * Copies all rows from the "Old" table back into the given table.
	 */
	public void copyTableToTableOld(String tableName) {
		// SELECT * copies by column position, so both tables need the same number and order of
		// columns; copying a 15-column single-SIM smslogOld into the 16-column multi-SIM smslog
		// fails.
		String sql = null;
		sql = "INSERT INTO " +tableName + " SELECT * FROM "+tableName+"Old";
		
		synchronized (mDBLock) {
			SQLiteDatabase database = mDatabase.getWritableDatabase();
			database.execSQL(sql);
		}
		
	}

	/**
	 * Trims the name before the lookup and returns false for null. Unlike isTableExist, it does
	 * not check the database for null and does not take mDBLock.
	 */
	public boolean tableIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			Log.v(TAG, "-----table sursor ---");
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			Log.v(TAG, "-----table sursor ---e"+e);
		}finally{
		    if (cursor != null) {
		        cursor.close();
		    }
		}
		Log.v(TAG, "-----tableIsExist  tableName="+tableName + "---result="+result);
		return result;
		
	}
	

    /**
     * Checks whether the table has a column of the given name.
     */
    public boolean isFieldExist(String tableName, String fieldName) {
        Log.i(TAG, "isFieldExist____tableName=" + tableName + "___fieldName=" + fieldName);
        // The field must be one of the table's column names; "read" does not match "read_extend".
        // A missing table gives false.
        return haveFieldInTable(tableName, fieldName) == 1;
	}


	/**
	 * Returns true when the column already exists or was added, false when the database is null or
	 * the table is missing.
	 */
	public boolean addTextColumn(String tableName, String colName) {
		boolean columnExist = true;
		synchronized (mDBLock) {
	        SQLiteDatabase database = mDatabase.getWritableDatabase();
	        if (database != null) {
	            boolean  tableExist = isTableExist(database,tableName);
	            if (tableExist) {
	                // A result of -1, where the columns could not be read, also leads to an ADD
	                // attempt; the nested haveFieldInTable call takes mDBLock again on the same
	                // thread.
	                if (haveFieldInTable(tableName, colName) != 1) {                
	                    String sql = "ALTER TABLE " +tableName + " ADD " + colName + " TEXT;";
	                    database.execSQL(sql);

	                    Log.d(TAG,"addColumn:tableName-->" + tableName +",columnName-->" + colName);
	                    // Re-reads the column names to confirm the column was really added.
	                    columnExist = haveFieldInTable(tableName, colName) == 1;//check again.
	                }
	            } else {
	                columnExist = false;
	            }
	        } else {
	            columnExist = false;
	        }
		}

		return columnExist;
	}
}
