/*
 * Maintains the app's strategy SQLite database. On first creation it copies a database bundled in
 * the assets into a temporary file, reads rows from six of its tables, and inserts them in one
 * transaction into freshly recreated tables. It then builds the default_stratigy view, caches one
 * group's settings in StratigyParser and broadcasts a change intent. Later reads and writes go
 * through wrappers on the shared m_db handle, each holding the static dbLock, which log and
 * swallow exceptions and delete the database file when SQLite reports corruption. onUpgrade
 * rebuilds the schema according to the old version's range.
 */
package com.talletia.heartyservice.strategy;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every instance shares dbLock and db_version, but m_db belongs to each instance, so wrappers on a
 * second instance work on that instance's own handle.
 */
public class StratigyDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "HSStratigyDBHelper";
    /**
     * Application object, used to reach the assets, the database paths and sendBroadcast.
     */
    private Context mContext;
    /**
     * The methods below spell these table names as literals, so renaming a table means changing
     * those strings as well.
     */
    public static final String TABLE_DEFAULT_WHITELIST = "default_whitelist";
    public static final String TABLE_NAME_TYPEINFO = "types_info";
    public static final String TABLE_NAME_APPINFO = "app_info";
    public static final String TABLE_SYSTEM_APPS = "system_apps";
    /**
     * Handle that every wrapper uses; onCreate sets it during first creation and the constructor
     * sets it again from getWritableDatabase. Wrappers that call a method on it while it is null
     * get a NullPointerException, which their catch blocks absorb.
     */
    private SQLiteDatabase m_db = null;
    /**
     * Static so that getInstance can reuse the version that the last constructor call received.
     */
    private static int db_version;
    private static StratigyDBHelper sInstance = null;
    /**
     * Static, so one monitor serializes database work across all instances. Java monitors are
     * reentrant, so exportedFromOldDb can call bulkInsert, query and exec_sql while already
     * holding it.
     */
    private static final Object dbLock = new Object();

    public StratigyDBHelper(int db_version, String db_name) {
        // super only records the name and version; the file is opened by getWritableDatabase
        // below, which runs onCreate or onUpgrade synchronously before it returns.
        super(HeartyServiceApp.getDefault().getApplicationContext(), db_name, null,db_version);
        StratigyDBHelper.db_version=db_version;
        mContext = HeartyServiceApp.getDefault();
        if(m_db == null){
            // For a missing file this runs the whole of onCreate inside the constructor: the asset
            // import, the view creation and the broadcast.
            m_db = getWritableDatabase();
        }
        Log.d(TAG, "StratigyDBHelper, db_version="+db_version);
    }

    /**
     * Being synchronized keeps two threads from building two helpers. The name is fixed to
     * stratigy.db, the same file the wrappers delete on corruption, and the version is whatever a
     * constructor last stored.
     */
    public synchronized static StratigyDBHelper getInstance() {
        Log.d(TAG,"1 StratigyDBHelper getInstance");
        if (sInstance == null) {
            Log.d(TAG,"2 StratigyDBHelper getInstance");
            sInstance = new StratigyDBHelper(db_version, "stratigy.db");
        }
        return sInstance;
    }
    @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "00 onCreate, db_version="+db_version);
            // This has to be set before restoreStrategy, because the import's bulkInsert, query
            // and exec_sql all work on m_db and the constructor's getWritableDatabase has not yet
            // returned to assign it.
            m_db = db;
            restoreStrategy();
            // Runs even when the import failed, because restoreStrategy only logs its errors.
            // changed_all is true, the other flags are false, and init_type is 1.
            sendDBChangeBroadcast(true,false,false,false,false,1);
    }
    public void sendDBChangeBroadcast(boolean all,boolean auto_launch_action,boolean black_service,boolean load_flag,boolean app_info,int initType){
        // Each flag becomes a boolean extra under a key of the same name, except all, which is
        // sent as changed_all.
        Intent intent = new Intent("com.talletia.heartyservice.speedup.provider.datachange.action");
        intent.putExtra("changed_all",all);
        intent.putExtra("auto_launch_action",auto_launch_action);
        intent.putExtra("black_service",black_service);
        intent.putExtra("load_flag",load_flag);
        intent.putExtra("app_info",app_info);
        intent.putExtra("init_type",initType);
        mContext.sendBroadcast(intent);
        Log.d(TAG,"sendDBChangeBroadcast,all="+all+",auto_launch_action="+auto_launch_action+",black_service="+
                black_service+",load_flag="+load_flag+",app_info="+app_info+",initType="+initType);
    }

    /**
     * Copies the asset into stratigy.assert.db in the databases directory, imports from it, then
     * closes and deletes it in finally, so the copy never outlives the call whether the import
     * works or not.
     */
    public void restoreStrategy() {
        Log.d(TAG, "1  restoreStrategy ");
        File file_assert = mContext.getDatabasePath("stratigy.assert.db");
        initAssertDb(file_assert);
        SQLiteDatabase db_from = null;
        try{
            // NO_LOCALIZED_COLLATORS opens the file without setting up a locale collator, so a
            // bundled database without the android_metadata table still opens.
            db_from = SQLiteDatabase.openDatabase(file_assert.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            exportedFromOldDb(db_from);
            Log.d(TAG, "2 restoreStrategy ");
        }
        catch ( Exception ex){
            // A missing or deleted copy from initAssertDb, or any import error, ends up here and
            // is only logged.
            Log.e(TAG, "3  restoreStrategy error:",ex);
        }
        finally{

            if(db_from != null) {
                db_from.close();
            }
            if(file_assert.exists()){
                file_assert.delete();
                Log.d(TAG, "4 restoreStrategy,file_assert.exist= "+file_assert.exists());
            }
        }
    }

    /**
     * The whole import holds dbLock, so no other wrapper call can interleave with the drop, insert
     * and view steps.
     */
    public void exportedFromOldDb(SQLiteDatabase db_from ) {
        Cursor cursor;
        Log.d(TAG, "1 exportedFromOldDb,getVersion="+db_from.getVersion()+",getPath="+db_from.getPath());
        synchronized (dbLock) {
            HashMap<String, ArrayList<String>> table_keys = new HashMap<String, ArrayList<String>>();
            // tablelist and columns are parallel arrays: columns[i] names the fields copied for
            // tablelist[i]. app_info and types_info leave out _id, so their rows get new
            // autoincrement ids, while app_info_modify keeps its _id because that column is not a
            // key in the table created for it.
            String[] tablelist = {"app_info", "app_info_modify", "auto_launch_action", "black_service", "load_flag", "types_info"};
            String[][] columns = {{"name_zh", "pkg_name", "app_type_id", "is_key_app", "allow_self_start", "allow_killed", "allow_deep_sleep", "allow_timing_wakeup", "xhhx"},
                    {"_id", "pkg_name", "app_type_id", "is_key_app", "allow_self_start", "allow_killed", "allow_deep_sleep", "allow_timing_wakeup", "xhhx"},
                    {"name"},
                    {"name"},
                    {"name"},
                    {"app_type_id", "app_type", "allow_self_start", "allow_killed", "allow_deep_sleep", "allow_timing_wakeup", "xhhx"}};
            // setup table keys
            for (int i = 0; i < tablelist.length; i++) {
                ArrayList<String> cols = new ArrayList<String>();
                for (String col : columns[i]) {
                    cols.add(col);
                }
                Log.d(TAG, "exportedFromOldDb table_keys table "+tablelist[i]+", cols="+cols);
                table_keys.put(tablelist[i], cols);
            }
            // setup table values
            HashMap<String, ArrayList<ContentValues>> table_values = new HashMap<String, ArrayList<ContentValues>>();
            for (String table : tablelist) {
                cursor = null;
                try {
                    // If the source lacks a table, the query throws here; the catch logs it and
                    // leaves that table out of table_values, so bulkInsert recreates it empty and
                    // inserts nothing into it.
                    cursor = db_from.rawQuery("SELECT * FROM " + table + ";", null);
                    ArrayList<ContentValues> valueses = new ArrayList<ContentValues>();
                    while (cursor.moveToNext()) {
                        int value_lenght = table_keys.get(table).size();
                        ContentValues values = new ContentValues(value_lenght);
                        for (String column : table_keys.get(table)) {
                            // Values are copied as strings. The target columns declared integer
                            // have INTEGER affinity, so SQLite stores numeric text as integers
                            // again.
                            values.put(column, cursor.getString(cursor.getColumnIndex(column)));
                        }
                        valueses.add(values);
                    }
                    Log.d(TAG, "2 exportedFromOldDb to table " + table + ", values.size=" + valueses.size());
                    table_values.put(table, valueses);
                } catch (Exception ex) {
                    Log.e(TAG, "3 exportedFromOldDb,error:" + ex);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }

            Log.d(TAG, "4 exportedFromOldDb to bulkInsert begin, table_values.size=" + table_values.size());
            // bulkInsert drops and recreates the tables before inserting. Its count is not
            // checked, so a rolled-back import is noticed only in the log.
            bulkInsert(table_values);

            Log.d(TAG, "5 exportedFromOldDb CREATE_DEFAUT_STRATIGY_VIEW");
            cursor = null;

            try {
                // The types_info row with app_type_id 255 fills otherGroupType as: 0 allow_killed,
                // 1 allow_self_start, 2 allow_deep_sleep, 3 allow_timing_wakeup, 4 xhhx. If
                // several rows match, the last one wins; if none match, the array is left as it
                // was.
                cursor = query("SELECT allow_killed,allow_self_start,allow_deep_sleep,allow_timing_wakeup,xhhx FROM types_info where app_type_id=255;");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        StratigyParser.getInstance().otherGroupType[0] = cursor.getInt(cursor.getColumnIndex("allow_killed"));
                        StratigyParser.getInstance().otherGroupType[1] = cursor.getInt(cursor.getColumnIndex("allow_self_start"));
                        StratigyParser.getInstance().otherGroupType[2] = cursor.getInt(cursor.getColumnIndex("allow_deep_sleep"));
                        StratigyParser.getInstance().otherGroupType[3] = cursor.getInt(cursor.getColumnIndex("allow_timing_wakeup"));
                        StratigyParser.getInstance().otherGroupType[4] = cursor.getInt(cursor.getColumnIndex("xhhx"));
                        Log.d(TAG, "6 Get the otherGroupType,allow_killed=" + StratigyParser.getInstance().otherGroupType[0]
                                + ",allow_self_start=" + StratigyParser.getInstance().otherGroupType[1]
                                + ",allow_deep_sleep=" + StratigyParser.getInstance().otherGroupType[2]
                                + ",allow_timing_wakeup=" + StratigyParser.getInstance().otherGroupType[3]
                                + ",xhhx=" + StratigyParser.getInstance().otherGroupType[4]);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "7 exportedFromOldDb,error:" + ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Inner join on app_type_id: each package row carries its own settings under app_
            // names and its type's settings under group_ names. A package whose type has no
            // types_info row does not appear. The view is built after bulkInsert because both
            // joined tables must exist by then.
            exec_sql("CREATE VIEW IF NOT EXISTS default_stratigy as SELECT app_info.pkg_name as pkg_name, is_key_app, app_info.app_type_id as app_type_id, app_info.allow_killed as app_allow_killed, types_info.allow_killed as group_allow_killed, app_info.allow_self_start as app_allow_self_start, types_info.allow_self_start as group_allow_self_start, app_info.allow_deep_sleep as app_allow_deep_sleep, types_info.allow_deep_sleep as group_allow_deep_sleep, app_info.allow_timing_wakeup as app_allow_timing_wakeup, types_info.allow_timing_wakeup as group_allow_timing_wakeup,app_info.xhhx as app_xhhx, types_info.xhhx as group_xhhx FROM app_info,types_info where app_info.app_type_id=types_info.app_type_id;");
            SpeedupSettingUtils.updatePowerSaveMode(null);
            Log.d(TAG, "8 exportedFromOldDb to bulkInsert end");
        }
    }
        // Copies the bundled strategy database from the assets into file_assert
        private void initAssertDb(File file_assert){
            Log.d(TAG, "initAssertDb 1, file_assert="+file_assert.getPath());
            // Removes any leftover copy first, so a copy that fails below cannot leave older
            // content behind to be opened.
            file_assert.delete();
            AssetManager am = mContext.getAssets();
            InputStream input = null;
            FileOutputStream output = null;
            try {
                byte[] buffer = new byte[1024];

                input = am.open("stratigy.db");
                output = new FileOutputStream(file_assert);
                Log.d(TAG, "initAssertDb 7, file_assert="+file_assert.exists());
                int ch = 0;
                // Copies in 1024-byte chunks until read returns -1. Only ch bytes are written
                // because the last chunk is shorter: a 2500-byte asset is copied as 1024, 1024 and
                // 452.
                while ((ch = input.read(buffer)) != -1) {
                    output.write(buffer, 0, ch);
                }
                Log.d(TAG, "initAssertDb 8");
                output.close();
                input.close();
            }catch(IOException ex){
                    Log.e(TAG, "initAssertDb 9 catch IOException:"+ex);
                    // Deleting the partial file makes the open in restoreStrategy fail and be
                    // logged, instead of importing from truncated data.
                    file_assert.delete();
            }
            finally {
                // On the failure path the streams are still open and are closed here; on success
                // they were already closed above.
                try {
                    if(output != null) {
                        output.close();
                    }
                    if(input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "initAssertDb 10catch IOException:" + e);
                }
            }
        }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade 0 , oldVersion="+oldVersion+", newVersion="+newVersion);
        // Version ranges: an oldVersion of 14 or less rebuilds the schema, 15 to 40 only adds
        // app_info_modify, and above 40 nothing changes. For example, 12 takes the first branch
        // and 30 takes the second.
        if(oldVersion <= 14) {
            Log.d(TAG, "onUpgrade 01");
            // Drops and recreates every strategy table except default_whitelist, so their rows are
            // gone after this upgrade; nothing here imports them again. default_whitelist keeps
            // its rows.
            create_table_default_whitelist(db);
            Log.d(TAG, "onUpgrade 02");

            try{
                Log.d(TAG, "onUpgrade 03");
                // Each ALTER has its own try. app_info and types_info were just recreated with
                // xhhx, so their ALTERs fail with a duplicate-column error that is caught and
                // logged; only a default_whitelist kept from an older schema actually gains the
                // column.
                db.execSQL("alter TABLE default_whitelist add xhhx integer DEFAULT -1" );
                Log.d(TAG, "onUpgrade 04");
            }catch ( SQLException ex ){
                Log.d(TAG, "onUpgrade 04,e="+ex.toString());
            }

            try{
                Log.d(TAG, "onUpgrade 05");
                db.execSQL("alter TABLE app_info add xhhx integer DEFAULT -1" );
                Log.d(TAG, "onUpgrade 06");
            }catch ( SQLException ex ){
                Log.d(TAG, "onUpgrade 06,e="+ex.toString());
            }

            try{
                Log.d(TAG, "onUpgrade 07");
                db.execSQL("alter TABLE types_info add xhhx integer DEFAULT -1");
                Log.d(TAG, "onUpgrade 08");
            }catch ( SQLException ex ){
                Log.d(TAG, "onUpgrade 08,e="+ex.toString());
            }

            try{
                Log.d(TAG, "onUpgrade 09");
                // The view is rebuilt because the tables it reads were just dropped and recreated.
                // The drop and the create share one try, so an error in the drop also skips the
                // create.
                db.execSQL("drop view default_stratigy;");
                Log.d(TAG, "onUpgrade 10");

                db.execSQL("CREATE VIEW IF NOT EXISTS default_stratigy as SELECT app_info.pkg_name as pkg_name, is_key_app, app_info.app_type_id as app_type_id, app_info.allow_killed as app_allow_killed, types_info.allow_killed as group_allow_killed, app_info.allow_self_start as app_allow_self_start, types_info.allow_self_start as group_allow_self_start, app_info.allow_deep_sleep as app_allow_deep_sleep, types_info.allow_deep_sleep as group_allow_deep_sleep, app_info.allow_timing_wakeup as app_allow_timing_wakeup, types_info.allow_timing_wakeup as group_allow_timing_wakeup,app_info.xhhx as app_xhhx, types_info.xhhx as group_xhhx FROM app_info,types_info where app_info.app_type_id=types_info.app_type_id;");
                Log.d(TAG, "onUpgrade 11");
            }catch ( SQLException ex ){
                Log.e(TAG, "12 onUpgrade,error:"+ex);
            }
        }
        else if (oldVersion <= 40) {
            // Schemas from versions 15 to 40 lack app_info_modify; IF NOT EXISTS makes this call
            // harmless when the table is already there.
            create_app_info_modify_table(db);
        }
    }

    /**
     * On any exception, this returns null; a corrupt database file is also deleted, while m_db
     * stays open.
     * Callers must handle a null cursor.
     */
    public Cursor query(String table, String[] columns,String selection,String[] selectionArgs ) {
        Cursor cursor = null;
        synchronized (dbLock) {
            try {
                Log.d(TAG, "300 query,db.new_version="+m_db.getVersion());
                // Passes no groupBy, having or orderBy. The caller owns the returned cursor and
                // must close it.
                cursor  = m_db.query( table, columns, selection, selectionArgs, null, null, null);
            } catch ( Exception ex ) {
                Log.e(TAG,"query,error="+ex);
                if (ex instanceof SQLiteDatabaseCorruptException) {
                    File db_file = mContext.getDatabasePath("stratigy.db");
                    db_file.delete();
                }
            }
            return cursor;
        }
    }

    /**
     * On exception, this returns 0, the same as "no rows matched", and deletes a corrupt database
     * file.
     */
    public int delete(String table_name,String selection,String[] selectionArgs)
    {
        int ret = 0;
        synchronized (dbLock)
        {
            try {
                Log.d(TAG, "320 query,db.new_version="+m_db.getVersion());
                // Returns the number of deleted rows; a null selection deletes every row of the
                // table.
                ret = m_db.delete(table_name,selection,selectionArgs);
            } catch ( Exception ex ) {
                Log.e(TAG,"delete,error="+ex);
                if (ex instanceof SQLiteDatabaseCorruptException) {
                    File db_file = mContext.getDatabasePath("stratigy.db");
                    db_file.delete();
                }
            }
        }

        return ret;
    }

    /**
     * Returns the number of changed rows. It returns 0 on an exception, so a failure looks the
     * same as no match; a corrupt database file is deleted, as in the other wrappers.
     */
    public int update( String table_name,ContentValues values,String selection,String[] selectionArgs){
        int ret = 0;
        synchronized (dbLock){
            try{
                Log.d(TAG, "340 update,db.new_version="+m_db.getVersion());
                ret = m_db.update(table_name,values,selection,selectionArgs);
            }catch ( Exception ex ){
                Log.e(TAG,"update,error="+ex);
                if (ex instanceof SQLiteDatabaseCorruptException) {
                    File db_file = mContext.getDatabasePath("stratigy.db");
                    db_file.delete();
                }
            }
        }

        return ret;
    }

    /**
     * A rejected row gives -1 from SQLiteDatabase.insert(). A thrown exception gives 0 and deletes
     * a corrupt database file.
     */
    public long insert ( String table_name,String null_value_hack,ContentValues values){
        long ret = 0;
        synchronized (dbLock)
        {
            try {
                Log.d(TAG, "360 insert,db.new_version="+m_db.getVersion());
                // SQLiteDatabase.insert returns the new row id.
                ret = m_db.insert(table_name,null_value_hack,values);
            } catch ( Exception ex ) {
                Log.d(TAG, "insert 01,e="+ex.toString());
                if (ex instanceof SQLiteDatabaseCorruptException) {
                    File db_file = mContext.getDatabasePath("stratigy.db");
                    db_file.delete();
                }
            }
        }

        return ret;
    }

    /**
     * Makes sure the default_stratigy view exists before each raw query, so the view can be read
     * even on a database created before it existed. When m_db is null, this call only fetches a
     * handle and creates the view; sql is not run and null is returned.
     */
    public Cursor query(String sql) {
        Cursor cursor = null;
        synchronized (dbLock) {
            try {
                if ( m_db == null ) {
                    Log.d(TAG, "370 11 query,m_db = null, sql="+sql);
                    // getInstance may return an object other than this one; that helper's writable
                    // handle becomes this instance's m_db.
                    StratigyDBHelper dbHelper = StratigyDBHelper.getInstance();
                    m_db = dbHelper.getWritableDatabase();
                    exec_sql("CREATE VIEW IF NOT EXISTS default_stratigy as SELECT app_info.pkg_name as pkg_name, is_key_app, app_info.app_type_id as app_type_id, app_info.allow_killed as app_allow_killed, types_info.allow_killed as group_allow_killed, app_info.allow_self_start as app_allow_self_start, types_info.allow_self_start as group_allow_self_start, app_info.allow_deep_sleep as app_allow_deep_sleep, types_info.allow_deep_sleep as group_allow_deep_sleep, app_info.allow_timing_wakeup as app_allow_timing_wakeup, types_info.allow_timing_wakeup as group_allow_timing_wakeup,app_info.xhhx as app_xhhx, types_info.xhhx as group_xhhx FROM app_info,types_info where app_info.app_type_id=types_info.app_type_id;");
                } else {
                    exec_sql("CREATE VIEW IF NOT EXISTS default_stratigy as SELECT app_info.pkg_name as pkg_name, is_key_app, app_info.app_type_id as app_type_id, app_info.allow_killed as app_allow_killed, types_info.allow_killed as group_allow_killed, app_info.allow_self_start as app_allow_self_start, types_info.allow_self_start as group_allow_self_start, app_info.allow_deep_sleep as app_allow_deep_sleep, types_info.allow_deep_sleep as group_allow_deep_sleep, app_info.allow_timing_wakeup as app_allow_timing_wakeup, types_info.allow_timing_wakeup as group_allow_timing_wakeup,app_info.xhhx as app_xhhx, types_info.xhhx as group_xhhx FROM app_info,types_info where app_info.app_type_id=types_info.app_type_id;");
                    Log.d(TAG, "370 22 query,sql="+sql);
                    // No selection arguments are passed, so sql must already contain its values.
                    // The caller closes the returned cursor.
                    cursor = m_db.rawQuery(sql, null);
                }

            } catch ( Exception ex ) {
                Log.d(TAG, "query 01,e="+ex.toString());
                if (ex instanceof SQLiteDatabaseCorruptException) {
                    File db_file = mContext.getDatabasePath("stratigy.db");
                    db_file.delete();
                }
            }

            return cursor;
        }
    }

    /**
     * Runs one statement that returns no rows. A null m_db or any SQL error is only logged, so
     * callers cannot tell whether the statement ran. The repeated CREATE VIEW IF NOT EXISTS calls
     * from query therefore do nothing once the view exists.
     */
    public void exec_sql(String sql) {
        synchronized (dbLock) {
            try {
                Log.d(TAG, "1 exec_sql,m_db= "+ m_db);
                if ( m_db != null ) {
                    Log.d(TAG, " 4 exec_sql,sql="+sql);
                    m_db.execSQL(sql);
                } else {
                    Log.d(TAG, "2  exec_sql,m_db="+m_db);
                }
            } catch ( Exception ex ) {
                Log.d(TAG, " 5 exec_sql 01,e="+ex.toString());
            }
        }
    }

    /**
     * Works on the db it is given rather than m_db, so onUpgrade can pass the handle it receives.
     * Each DROP has its own try, so a table that is already missing does not stop the drops that
     * follow.
     */
    public void
        create_table_default_whitelist(SQLiteDatabase db) {
        synchronized (dbLock) {
            try {
                db.execSQL("drop table app_info");
            }catch (Exception ex ){
            }

            try {
                db.execSQL("drop table app_info_modify");
            }catch (Exception ex ){
            }

            try {
                db.execSQL("drop table auto_launch_action");
            } catch (Exception ex) {
            }

            try {
                db.execSQL("drop table black_service");
            } catch (Exception ex) {
            }

            try {
                db.execSQL("drop table load_flag");
            } catch (Exception ex) {
            }

            try {
                db.execSQL("drop table types_info");
            } catch (Exception ex) {
            }

            // default_whitelist is never dropped, only created when missing, so its rows survive.
            // The other tables come back empty, and the xhhx columns of app_info and types_info
            // default to -1.
            db.execSQL("CREATE TABLE IF NOT EXISTS default_whitelist (_id integer PRIMARY KEY AUTOINCREMENT ,pkg_name text,allow_self_start integer,allow_killed integer,allow_deep_sleep integer,allow_timing_wakeup integer, xhhx integer);");
            create_app_info_modify_table(db);
            db.execSQL("CREATE TABLE IF NOT EXISTS auto_launch_action (  _id INTEGER PRIMARY KEY AUTOINCREMENT,   name TEXT NOT NULL);");
            db.execSQL("CREATE TABLE  IF NOT EXISTS black_service (  _id INTEGER PRIMARY KEY AUTOINCREMENT,   name TEXT NOT NULL);");
            db.execSQL("CREATE TABLE  IF NOT EXISTS load_flag (  _id INTEGER PRIMARY KEY AUTOINCREMENT,   name TEXT NOT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS app_info (_id integer PRIMARY KEY AUTOINCREMENT,  name_zh text,pkg_name text, app_type_id integer, is_key_app integer, allow_self_start integer, allow_killed integer, allow_deep_sleep integer, allow_timing_wakeup integer, xhhx INTEGER DEFAULT (-1));");
            db.execSQL("CREATE TABLE IF NOT EXISTS types_info (_id integer PRIMARY KEY AUTOINCREMENT, app_type_id integer, app_type text, allow_self_start integer, allow_killed integer, allow_deep_sleep integer, allow_timing_wakeup integer, xhhx INTEGER DEFAULT (-1));");
        }
    }

    private long dbInsertAndCheck(String table, String nullColumnHack, ContentValues values) {
        synchronized(dbLock) {
            // SQLiteDatabase.insert returns -1 for a rejected row instead of throwing; bulkInsert
            // relies on that value.
            return m_db.insert(table, nullColumnHack, values);
        }
    }

    /**
     * Returns 1 without touching the database when m_db is null. Otherwise it returns the number
     * of rows inserted, or 0 after a rollback.
     */
    public int  bulkInsert(HashMap<String, ArrayList<ContentValues>> table_values) {

        Log.d(TAG, "1 bulkInsert begin,m_db="+m_db);
        if(m_db == null)
        {
            return 1;
        }
        int numInserted = 0;

        synchronized(dbLock) {
            // Everything, including the drops and recreates, runs in one transaction. If the
            // method returns early or throws, setTransactionSuccessful is skipped and
            // endTransaction rolls everything back, so the old tables and rows stay.
            m_db.beginTransaction();
            try {
                create_table_default_whitelist(m_db);
                ArrayList<ContentValues> values;

                // HashMap order is unspecified, so the tables are filled in any order. This is
                // harmless because none of the created tables references another.
                for (String table : table_values.keySet()) {
                    values = table_values.get(table);
                    int numValues = values.size();
                    // Rows are counted before they are inserted. For example, 3 app_info rows and
                    // 2 load_flag rows return 5, and a table with an empty list adds 0.
                    numInserted += numValues;

                    Log.d(TAG, "3 bulkInsert begin "+ table);
                    for (int i = 0; i < numValues; i++) {
                        long _id = dbInsertAndCheck(table, null, values.get(i));
                        if (_id < 0) {
                            Log.d(TAG, "4 dbInsertAndCheck, error ");
                            // The first rejected row returns 0 and rolls back the inserts into
                            // every table.
                            return 0;
                        }
                    }

                    Log.d(TAG, "5 bulkInsert table end "+ table);
                }
                m_db.setTransactionSuccessful();
            } finally {
                m_db.endTransaction();
            }

            Log.d(TAG, "bulkInsert end");
            return numInserted;
        }
    }

    /**
     * _id is a plain integer here, not a key, so imported ids are kept and may repeat. Every other
     * column except pkg_name defaults to -1.
     */
    private void create_app_info_modify_table(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app_info_modify (" +
                "_id integer,  " +
                " pkg_name text,  " +
                " app_type_id integer  DEFAULT (-1), " +
                "  is_key_app integer  DEFAULT (-1), " +
                "  allow_self_start integer DEFAULT (-1), " +
                "  allow_killed integer DEFAULT (-1), " +
                "  allow_deep_sleep integer DEFAULT (-1), " +
                "  allow_timing_wakeup integer DEFAULT (-1), " +
                "  xhhx INTEGER DEFAULT (-1)" +
                ");" );
    }
}
