/*
 * Keeps a per-process strategy database in line with a resource version and with downloaded
 * updates, and copies per-app kill settings into a user-strategy content provider. The single
 * instance comes from getInstance. Its constructor runs setup once per process: it may start an
 * HttpPollService that reports back through onResult, then init opens or rebuilds the database and
 * loads the fallback group row. The whitelist methods read the userapps provider first. When a
 * package has no row there, they seed one from the whitelist_lookup provider, and each of their
 * writes sets is_modify to 1. A downloaded database goes through initiFeatureDBFromNet, which
 * refreshes default rows, replays forced changes and broadcasts ACTION_BROAD_DB_CHANGE so other
 * components can reload.
 */
package com.talletia.heartyservice.strategy;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the poller's result listener, so downloaded strategy files arrive in onResult on the
 * looper the poller was created with.
 */
public class StratigyParser implements HttpPollService.ResultListener{
    
    /**
     * File name resolved through Context.getDatabasePath in initiFeatureDB and handed to
     * StratigyDBHelper in both places that create the helper.
     */
    public static final String STRATIGY_DATABASE = "stratigy.db";
    
    public static final String STRATIGY_DATABASE_TMP = "stratigy.tmp.db";
    
    public static final String STRATIGY_DATABASE_ASSERT = "stratigy.assert.db";
    
    /**
     * Suffix SQLite adds to a database file name for its rollback journal.
     */
    public static final String STRATIGY_DATABASE_SUFFIX = "-journal"; 
    
    /**
     * Action of the broadcast built by both sendDBChangeBroadcast overloads; receivers read the
     * BROAD_* extras declared below.
     */
    public final static String ACTION_BROAD_DB_CHANGE = "com.talletia.heartyservice.speedup.provider.datachange.action";
    
    public final static String ACTION_BROAD_DB_UPDATE = "com.talletia.heartyservice.speedup.provider.update.action";
    
    /**
     * Setting key holding the highest app_info_modify _id already replayed by
     * initiFeatureDBFromNet, so each import only handles rows added since the previous one.
     */
    public static final String FORCE_UPDATE_APPINFO = "have_force_update_appinfo_id";
    ///Set the field of ACTION_BROAD_DB_CHANGE
    public static final String BROAD_CHANGE_ALL = "changed_all";
    
    /**
     * Besides naming a broadcast extra, this value, BROAD_CHANGE_BLACK_SERVICE and
     * BROAD_CHANGE_LOAD_FLAG are the only names updateXhhxTable accepts when it picks a provider
     * table.
     */
    public static final String BROAD_CHANGE_AUTO_LAUNCH_ACTION = "auto_launch_action";
    
    public static final String BROAD_CHANGE_BLACK_SERVICE = "black_service";
    
    public static final String BROAD_CHANGE_LOAD_FLAG = "load_flag";
    
    public static final String BROAD_CHANGE_APP_INFO = "app_info";
    
    /**
     * Extra carrying the init type: initiFeatureDB sends RESTORE_DEFAULT_STRATEGY (0) after a
     * rebuild, and initiFeatureDBFromNet sends 1 after a download.
     */
    public static final String BROAD_INIT_TYPE = "init_type";
    /**
     * The six-argument overload always puts false here. The nine-argument one puts true, plus
     * old_id and new_id, only when a forced update happened.
     */
    public static final String BROAD_IS_FORCE_UPDATE = "isForceUpdate";
    public static final String BROAD_OLD_ID = "old_id";
    public static final String BROAD_NEW_ID = "new_id";
    
    /**
     * Lists each app with its own allow_killed (app_type) and its type's allow_killed
     * (group_type), plus is_key_app. The column order matches the *_INDEX constants below.
     */
    private static final String DEFAULT_KILLED_SQl = 
    "SELECT app_info.pkg_name,app_info.app_type_id,app_info.allow_killed as app_type,"
    + "    types_info.allow_killed as group_type,app_info.is_key_app FROM app_info"
    + "              LEFT JOIN types_info "
    + "where app_info.app_type_id=types_info.app_type_id";
    
    /**
     * Reads the five settings of the app_type_id 255 row. init copies them, in this column order,
     * into otherGroupType.
     */
    public static final String DEFAULT_OTHER_TYPE_SQl = "SELECT allow_killed,allow_self_start,"
        + "allow_deep_sleep,allow_timing_wakeup,xhhx FROM types_info where app_type_id=255;";
    
    /**
     * Format template. The first two %s take the same wanted allow_self_start value and the third
     * takes a package list to exclude. An app matches on its own value, or on its type's value
     * when its own value is -1.
     */
    public static final String SQL_SELF_START_STATUS = "SELECT " 
        + " DISTINCT app_info.pkg_name FROM app_info,types_info WHERE " 
        + " ( app_info.allow_self_start = %s "
        + " OR ((app_info.allow_self_start = -1 ) AND ( app_info.app_type_id = types_info.app_type_id ) AND ( types_info.allow_self_start= %s) ) " 
        + " ) AND app_info.pkg_name not in (%s)";
    
    /**
     * Same pattern as SQL_SELF_START_STATUS applied to the xhhx column, also returning _id. An
     * app-level -1 defers to the value on the joined types_info row.
     */
    public static final String SQL_XHHX_STATUS = "SELECT " 
            + " DISTINCT  app_info._id, app_info.pkg_name FROM app_info,types_info WHERE"
            + " ( app_info.xhhx = %s "
            + " OR ((app_info.xhhx = -1 ) AND ( app_info.app_type_id = types_info.app_type_id ) AND ( types_info.xhhx= %s) )"
            + " ) AND app_info.pkg_name not in (%s)";
    
    /**
     * From the given packages, selects those whose effective xhhx is '0' or '1', either set on the
     * app or inherited from its type when the app holds -1.
     */
    public static final String SQL_SYSTMAPP_XHHX_BLACKLISTS = "SELECT " 
            + " DISTINCT app_info.pkg_name FROM app_info,types_info WHERE "
            + " (app_info.xhhx in ('0','1') OR"
            + "  ((  app_info.xhhx = -1 ) AND ( app_info.app_type_id = types_info.app_type_id )" 
            + " AND ( types_info.xhhx in ('0','1')) )"
            + " ) AND  app_info.pkg_name in (%s)";
    
    /**
     * Selects, from the given packages, those whose effective allow_self_start is '0' or '1', set
     * on the app itself or taken from its type when the app holds -1.
     */
    public static final String SQL_SYSTMAPP_SELFSTART_BLACKLIST = "SELECT "
            + " DISTINCT app_info.pkg_name FROM app_info,types_info WHERE " 
            + " (app_info.allow_self_start in ('0','1') OR" 
            + "   ((app_info.allow_self_start = -1 ) AND ( app_info.app_type_id = types_info.app_type_id ) AND" 
            + " ( types_info.allow_self_start in ('0','1')) )" 
            + " ) AND  app_info.pkg_name in (%s)";
    
    /**
     * Per-package kill state. The LEFT JOIN makes user_type come from default_whitelist, so it is
     * NULL for packages with no whitelist row; %s is the package list.
     */
    private static final String SQL_GET_PKG_STATE = "SELECT app_info.pkg_name as pkg_name, is_key_app,"
        + " app_info.app_type_id as app_type_id, default_whitelist.allow_killed as user_type, app_info.allow_killed as app_type,"
        + " types_info.allow_killed as group_type"
        + " FROM app_info,types_info LEFT JOIN  default_whitelist on default_whitelist.pkg_name=app_info.pkg_name "
        + "where app_info.pkg_name in (%s) and app_info.app_type_id=types_info.app_type_id;";
    /**
     * Unions three row sets of the same shape. The first is view rows for packages absent from
     * default_whitelist. The second is whitelist-only packages, given is_key_app 0, app_type_id
     * 255 and -1 in every group_* column. The third is packages in both, where the whitelist
     * values replace the app_* columns and the group_* columns stay from the view. UNION also
     * drops exact duplicate rows.
     */
    private static final String SQL_GET_PKG_STATE1 =
            "SELECT * from ( SELECT pkg_name,is_key_app,app_type_id,app_allow_killed,group_allow_killed,app_allow_self_start,group_allow_self_start,\n"
            + "app_allow_deep_sleep,group_allow_deep_sleep,app_allow_timing_wakeup,group_allow_timing_wakeup ,app_xhhx,group_xhhx "
            + " FROM default_stratigy where pkg_name not in (SELECT pkg_name FROM default_whitelist) \n"
            + "union \n"
            + "SELECT pkg_name, 0 as is_key_app, 255 as app_type_id, allow_killed as app_allow_killed, -1 \n"
            + "as group_allow_killed, allow_self_start as app_allow_self_start,-1 as group_allow_self_start,\n"
            + "allow_deep_sleep as app_allow_deep_sleep,-1 as group_allow_deep_sleep,allow_timing_wakeup as app_allow_timing_wakeup,-1 as group_allow_timing_wakeup  \n"
            + ", xhhx as app_xhhx, -1 as group_xhhx FROM default_whitelist where pkg_name not in \n"
            +"( SELECT pkg_name FROM default_stratigy) \n"
            + "union \n"
            + "SELECT default_stratigy.pkg_name,is_key_app,app_type_id,default_whitelist.allow_killed \n"
            + "as app_allow_killed,group_allow_killed,default_whitelist.allow_self_start as app_allow_self_start,group_allow_self_start,\n"
            + "default_whitelist.allow_deep_sleep as app_allow_deep_sleep,group_allow_deep_sleep,default_whitelist.allow_timing_wakeup as app_allow_timing_wakeup,\n"
            + "group_allow_timing_wakeup, default_whitelist.xhhx as app_xhhx,group_xhhx "
            + " FROM default_stratigy,default_whitelist \n"
            + "where default_whitelist.pkg_name=default_stratigy.pkg_name) ";
    /**
     * Appended after the closing parenthesis of SQL_GET_PKG_STATE1, so the filter applies to the
     * unioned rows; %s receives the caller's package list unchanged.
     */
    private static final String SQL_GET_PKG_STATE2="where pkg_name in (%s);";
    
    /**
     * Joins each app_info row to its types_info row and shows app-level and group-level settings
     * side by side. SQL_GET_PKG_STATE1 reads from this view, so the view must exist before
     * getPackageState runs.
     */
    public static final String CREATE_DEFAUT_STRATIGY_VIEW = ""
            + "CREATE VIEW IF NOT EXISTS default_stratigy as "
            + "SELECT app_info.pkg_name as pkg_name, is_key_app, app_info.app_type_id as app_type_id, app_info.allow_killed as app_allow_killed, "
            + "types_info.allow_killed as group_allow_killed, app_info.allow_self_start as app_allow_self_start, "
            + "types_info.allow_self_start as group_allow_self_start, app_info.allow_deep_sleep as app_allow_deep_sleep, "
            + "types_info.allow_deep_sleep as group_allow_deep_sleep, app_info.allow_timing_wakeup as app_allow_timing_wakeup, "
            + "types_info.allow_timing_wakeup as group_allow_timing_wakeup,"
            + "app_info.xhhx as app_xhhx, types_info.xhhx as group_xhhx "
            + "FROM app_info,types_info where app_info.app_type_id=types_info.app_type_id;";
    
    /**
     * Without IF EXISTS, SQLite raises an error when the view is not present.
     */
    public static final String DROP_DEFAULAT_STRATEGY = "drop view default_stratigy;";
    
    private static final String DEFALUT_STRATIGY_VIEW = "default_stratigy";
    /**
     * Column positions in the result of DEFAULT_KILLED_SQl: pkg_name, app_type_id, app_type,
     * group_type, is_key_app.
     */
    private static final int PKG_NAME_INDEX = 0;
    private static final int APP_TYPE_ID_INDEX = 1;
    private static final int ALLOW_APP_KILLED_INDEX = 2;
    private static final int ALLOW_GROUP_KILLED_INDEX = 3;
    private static final int IS_KEY_APP_INDEX = 4;
    ///'0' 不允许杀死
    public static final int EXPLICIT_CLOSE = 0;
    ///'1' 允许杀死
    public static final int EXPLICIT_OPEN = 1;
    ///'-2' 其他模式
    public static final int IMPLICIT_OPEN = -2;
    ///'-3' 其他模式
    public static final int IMPLICIT_CLOSE = -3;
    /**
     * Used both as the is_modify value that resetAllDefault selects and as the broadcast init
     * type. The whitelist methods write is_modify 1, so 1 selects user-changed rows.
     */
    public static final int RESTORE_DEFAULT_STRATEGY = 0;
    public static final int RESTORE_USER_STRATEGY = 1;
    private static final String TAG = "HSStratigyParser";
    /**
     * Set on the first getInstance call and never cleared here, onDestroy included.
     */
    private static StratigyParser mInstance = null;
    private Context mContext = null;
    private StratigyDBHelper mDBHelper = null;
    private List<String> tobeKilledList = new ArrayList<String>();
    
    private List<String> notbekilledList = new ArrayList<String>();
    
    private List<String> importantList = new ArrayList<String>();
    
    /**
     * Fallback group settings in the order allow_killed, allow_self_start, allow_deep_sleep,
     * allow_timing_wakeup, xhhx. These initial values stay when init cannot read the app_type_id
     * 255 row.
     */
    public int[] otherGroupType = new int[]{1,0,1,1,0};
    
    /**
     * Static and volatile, so only the first instance built in the process starts polling and runs
     * init.
     */
    private static volatile boolean needLoad = true;
    
    /**
     * Static lock around init's database setup, shared by every instance.
     */
    private static Object dbLock = new Object();
    
    /**
     * Created in the constructor or lazily in startPollNow. It stays null while the security-test
     * gate below is closed.
     */
    HttpPollService mPollService = null;
    
    public static final int NO_STRATIGY = -1;
    
    public final static String STRATEGY_UPDATE_AUTORUN_WAKEUP_TO_SYSTEM = "strategy_update_autorun_and_wakeup_to_system";
    /**
     * Kept in memory only; a new instance starts with false.
     */
    private boolean gpsStatus = false;
    
    private boolean isCalling = false;
    
    /**
     * Creates the instance on first call, so the constructor's polling and database setup happen
     * inside that call.
     */
    public static StratigyParser getInstance() {
        if (null == mInstance) {
            mInstance = new StratigyParser();
        }
        return mInstance;
    }
    
    private StratigyParser() {
        synchronized (this) {
            Log.d(TAG, "StratigyParser init,needLoad = " + needLoad);
            // needLoad is cleared before the work starts, so a construction that begins while this
            // one is still running skips setup.
            if (needLoad) {
                needLoad = false;
                // Polling starts unless this is a security-test build whose user_enter setting is
                // still false.
                if (!XmlParseUtils.isSecurityTestVersion() || SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), 
                    "user_enter", false)) {
                    if (mPollService == null) {
                        mPollService = HttpPollService.createHttpPollService(HeartyServiceApp.getDefault(), Looper.getMainLooper(), 1,
                                24);
                        // The listener is registered before startPoll, so results of the first
                        // poll reach onResult.
                        mPollService.registerResultListener(this);
                        mPollService.startPoll();
                    }
                }
                // init runs even when polling is gated off, because most other methods need the
                // mDBHelper it creates.
                init();
                Log.d(TAG, "StratigyParser,isSecurityTestVersion=" + XmlParseUtils.isSecurityTestVersion());
            }
        }
        
    }
    
    /**
     * Asks for an immediate poll under the same gate as the constructor. If no poller exists yet,
     * one is created here with other numeric arguments, and only startPollNow is called on it, not
     * startPoll.
     */
    public void startPollNow() {
        LogHelper.d("HSStratigyParser,StratigyParser rePollstrategy 1");
        if (!XmlParseUtils.isSecurityTestVersion() || SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), 
                "user_enter", false)) {
            if (mPollService == null) {
                mPollService = HttpPollService.createHttpPollService(HeartyServiceApp.getDefault(), Looper.getMainLooper(), 50,
                        240);
                mPollService.registerResultListener(this);
            }
            mPollService.startPollNow();
            LogHelper.d("HSStratigyParser,StratigyParser rePollstrategy 3");
        } else {
            LogHelper.d("HSStratigyParser,StratigyParser rePollstrategy 2,return;");
        }
    }
    
    /**
     * Does nothing once mDBHelper exists. Otherwise it checks or rebuilds the database file, opens
     * the helper, resets default_whitelist and loads otherGroupType, all under dbLock.
     */
    private void init() {
        synchronized (dbLock) {
            // mContext must be set before initiFeatureDB, which resolves the database path and
            // reads resources through it.
            mContext = HeartyServiceApp.getDefault();
            if (null == mDBHelper) {
                int new_version = mContext.getResources().getInteger(R.integer.stratigy_db_version);
                Log.d(TAG, "0 init,initiFeatureDB,new_version=" + new_version);
                // initiFeatureDB may itself create mDBHelper when it rebuilds the file, which is
                // why the null check is repeated below.
                int db_version = initiFeatureDB();
                Log.d(TAG, "1 init,initiFeatureDB,db_version=" + db_version);
                // 打开数据库失败
                if (db_version <= 0) {
                    // A non-positive result falls back to the resource version; for example 0 with
                    // a resource value of 7 opens the helper at version 7.
                    db_version = new_version;
                }
                if (mDBHelper == null) {
                    mDBHelper = new StratigyDBHelper(db_version, STRATIGY_DATABASE);
                }
                Log.d(TAG, "2 init,StratigyDBHelper");
                Log.d(TAG, "2 delete from TABLE_DEFAULT_WHITELIST,StratigyDBHelper");
                // Creates default_whitelist if needed and then empties it, so each process start
                // begins with no whitelist rows in this database.
                mDBHelper.exec_sql("CREATE TABLE IF NOT EXISTS " + "default_whitelist" + " (_id integer PRIMARY KEY AUTOINCREMENT ,pkg_name text,"
                        + "allow_self_start integer,allow_killed integer,allow_deep_sleep integer,allow_timing_wakeup integer, xhhx integer);");
                mDBHelper.exec_sql("delete from " + "default_whitelist");
                
                Log.d(TAG, "3 init,updateDbVersion6_end");
                
                // Get the otherGroupType
                Cursor cursor = null;
                Log.d(TAG, "4 init,DEFAULT_OTHER_TYPE_SQl ");
                try {
                    // If the query returns several rows, each overwrites the array, so the last
                    // row read wins.
                    cursor = mDBHelper.query(DEFAULT_OTHER_TYPE_SQl);
                    if (null != cursor) {
                        while (cursor.moveToNext()) {
                            otherGroupType[0] = cursor.getInt(cursor.getColumnIndex("allow_killed"));
                            otherGroupType[1] = cursor.getInt(cursor.getColumnIndex("allow_self_start"));
                            otherGroupType[2] = cursor.getInt(cursor.getColumnIndex("allow_deep_sleep"));
                            otherGroupType[3] = cursor.getInt(cursor.getColumnIndex("allow_timing_wakeup"));
                            otherGroupType[4] = cursor.getInt(cursor.getColumnIndex("xhhx"));
                            Log.d(TAG, "5 Get the otherGroupType,allow_killed=" + otherGroupType[0] + ",allow_self_start=" + otherGroupType[1] + ",allow_deep_sleep=" + otherGroupType[2] + ",allow_timing_wakeup=" + otherGroupType[3] + ",xhhx=" + otherGroupType[4]);
                        }
                    }
    
                } catch (Exception e) {
                    // A failure leaves otherGroupType with its initial values, or with the entries
                    // copied before the error.
                    Log.e(TAG, "error1=" + e.toString());
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                Log.d(TAG, "10 init,RESTORE_DEFAULT_STRATEGY end");
                
            }
        }
        
    }
    
    /**
     * Returns the version to open the helper with: the resource version when no file exists or
     * after a rebuild, otherwise the version stored in the file. It rebuilds when the stored
     * version is below the resource version or isUpdateAutoRunWakeUpToSystem returns true. A
     * rebuild restores the strategy through the helper, refreshes is_modify 0 rows in userapps and
     * broadcasts with init type 0.
     */
    private int initiFeatureDB() {
        SQLiteDatabase db = null;
        File file = mContext.getDatabasePath(STRATIGY_DATABASE);
        Log.d(TAG, " 0  initiFeatureDB  :: db file is: " + file.exists());
        int version = 1, new_version = 1;
        new_version = mContext.getResources().getInteger(R.integer.stratigy_db_version);
        if (file.exists()) {
            try {
                Log.d(TAG, "1  initiFeatureDB  ");
                // Opened only to read the stored user version, then closed at once, before the
                // helper opens the same file.
                db = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
                version = db.getVersion();
                db.close();
                db = null;
                Log.d(TAG, "2 initiFeatureDB   cur version " + version + " < new version " + new_version);
                if (version < new_version || isUpdateAutoRunWakeUpToSystem()) {
                    Log.d(TAG, "3 initiFeatureDB  ");
                    if (mDBHelper == null) {
                        Log.d(TAG, "4 initiFeatureDB  ");
                        // Created here so restoreStrategy has a helper to call; init's second null
                        // check then reuses this one.
                        mDBHelper = new StratigyDBHelper(new_version, STRATIGY_DATABASE);
                    }
                    Log.d(TAG, "5 initiFeatureDB ");
                    mDBHelper.restoreStrategy();
                    // Order matters: restore the database first, then rewrite the default-derived
                    // userapps rows from lookup data, then tell receivers that everything changed.
                    resetAllDefault(RESTORE_DEFAULT_STRATEGY);
                    sendDBChangeBroadcast(true,false,false,false,false, RESTORE_DEFAULT_STRATEGY);
                    return new_version;
                } else {
                    Log.d(TAG, "7 initiFeatureDB , file.delete");
                    return version;
                }
    
            } catch (Exception e) {
                // After a failure the method returns the stored version, or 1 if it was never
                // read, so init opens the file without a rebuild.
                Log.e(TAG, "8 initiFeatureDB db file.delete, version =" + version + ",error", e);
            }finally{
                if (db != null) {
                    db.close();
                }
            }
            return version;
        } else {
            Log.d(TAG, "15 initiFeatureDB ");
            return new_version;
        }
    }

    /**
     * Returns true when the stored setting, 0 if unset, is below the resource value. For example,
     * stored 2 against resource 3 triggers a rebuild on the next init. This method does not write
     * the setting.
     */
    public boolean isUpdateAutoRunWakeUpToSystem() {
        int lastUpdateToSystemVersion = SettingUtils.getIntSetting(STRATEGY_UPDATE_AUTORUN_WAKEUP_TO_SYSTEM, 0);
        int newUpdateToSystemVersion = mContext.getResources().getInteger(R.integer.stratigy_update_autorun_wakeup_version);
        Log.d(TAG, "2 updateAutoRunWakeUpToSystem  STRATEGY_UPDATE_AUTORUN_WAKEUP_TO_SYSTEM last version = " + lastUpdateToSystemVersion + ", new version = " + newUpdateToSystemVersion);
        if(lastUpdateToSystemVersion < newUpdateToSystemVersion) {
            return true;
        }
        return false;
    }
    
    /**
     * Appends a package filter to SQL_GET_PKG_STATE1, or just a semicolon when pkglist is exactly
     * "*". pkglist goes into the SQL text as given, so it must already be valid list content for
     * IN (...). The result is null if there is no helper or the query throws, and the caller
     * closes any returned cursor.
     */
    public Cursor getPackageState(String pkglist) {
        Cursor cursor = null;
            try {
                String sql = "";
                if (!TextUtils.equals(pkglist,"*")) {
                    sql = SQL_GET_PKG_STATE1+ String.format(SQL_GET_PKG_STATE2, pkglist);
                } else {
                    sql = SQL_GET_PKG_STATE1+";";
                }
                Log.d(TAG, "getPackageState,sql = " + sql);
                if(mDBHelper != null){
                    cursor = mDBHelper.query(sql);
                }  
            } catch (Exception e) {
                Log.e(TAG, "getPackageState, error2=" +e.toString());
                e.printStackTrace();
            }
        return cursor;
    }
    
    //程序员好用的白名单 is_key_app > 0 为是
    public boolean isKeyApps(String pkgname){
        // Reads the package's userapps row from the user_strategy provider; an is_key_app above 0
        // means true.
        Cursor cursor = null;
        try {
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            // Each matching row overwrites ret, so with several rows the last one decides, and no
            // row at all gives false.
            cursor = mContext.getContentResolver().query(userUri, null, "pkg_name=?", new String[] { pkgname }, null);
            boolean ret = false;
            while (cursor.moveToNext()) {
                String pkg_name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                int  is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
                Log.d(TAG, "isKeyApps,pkg_name = "+pkg_name +",isKeyapp="+is_key_app);
                if(is_key_app > 0) {
                    ret = true;
                } else {
                ret = false;
                }
            }
            return ret;
        } catch (Exception e) {
            // Any exception, including one raised when the provider returns no cursor, ends in the
            // false below.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return false;
    }
    
    // key app, or allow_killed is 0 or 4
    public boolean isInWhiteApps(String pkgname) {
        // Returns true for a key app, or for an allow_killed of 0 or 4. Any other value, a missing
        // row or an error gives false.
        Log.d(TAG, "1 isInWhiteApps,pkgname="+pkgname);
        Cursor cursor = null;
        // The service's own package always counts as whitelisted, and no provider query is made
        // for it.
        if (TextUtils.equals(mContext.getApplicationContext().getPackageName(),pkgname)) {
            return true;
        }
        try {
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            String[] args = {pkgname};
            cursor = mContext.getContentResolver().query(userUri, null, "pkg_name"+"=?", args, null);
            // Only the first matching row is inspected.
            if (cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) {
                int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
                if (is_key_app>0) {
                    Log.d(TAG, " 2 isInWhiteApps,isKeyapp");
                    return true;
                } else {
                    int allow_killed = cursor.getInt(cursor.getColumnIndex("allow_killed"));
                    // 4 is what resetAllDefault stores in place of a default 0, so a
                    // default-derived 0 and a user-set 0 both count here.
                    if (allow_killed == EXPLICIT_CLOSE || allow_killed == 4) {
                        Log.d(TAG, " 3 isInWhiteApps,isKeyapp, return true");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error3=" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, " 3 isInWhiteApps,isKeyapp, return false");
        return false;
    }
    
   // 添加白名单 
    public void addWhiteApp(String pkgname) {
        // Sets allow_killed to 0 (EXPLICIT_CLOSE) for the package in userapps. An existing row is
        // updated with its other settings kept; a missing row is seeded from whitelist_lookup. Key
        // apps are left as they are, and every write sets is_modify to 1.
        Cursor cursor = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put("pkg_name", pkgname);
        contentValues.put("allow_killed", EXPLICIT_CLOSE);
        try {
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            String[] args = {pkgname};
            cursor = mContext.getContentResolver().query(userUri, null, "pkg_name"+"=?", args, null);
            // Only the first matching row is read, but the update is filtered by package name, so
            // every row with that name gets the same values.
            if (cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) {
                int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
                if (is_key_app>0) {
                    return ;
                }
                // The other settings are copied from the existing row, so the update changes only
                // allow_killed and is_modify.
                contentValues.put("allow_self_start", cursor.getInt(cursor.getColumnIndex("allow_self_start")));
                contentValues.put("allow_deep_sleep", cursor.getInt(cursor.getColumnIndex("allow_deep_sleep")));
                contentValues.put("allow_timing_wakeup", cursor.getInt(cursor.getColumnIndex("allow_timing_wakeup")));
                contentValues.put("xhhx", cursor.getInt(cursor.getColumnIndex("xhhx")));
                contentValues.put("is_modify", 1);
                Log.d(TAG, "addWhiteApp, update pkgname="+pkgname);
                mContext.getContentResolver().update(userUri, contentValues, "pkg_name"+"=?", new String[] { pkgname });
            } else {
                Cursor defaultCursor = null;
                try {
                    Log.d(TAG, " SettingContentProvider.CONTENT_URI_QUERY 9");
                    // The package name is appended as a path segment; the provider decides how
                    // that segment is matched.
                    Uri lookupDefaultUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), pkgname);
                    defaultCursor = mContext.getContentResolver().query(lookupDefaultUri, null, null, null, null);
                    // Each lookup row is inserted in turn. A key-app row stops the loop before its
                    // own insert, so any rows after it are skipped too, and an empty lookup
                    // inserts nothing.
                    while (defaultCursor.moveToNext()) {
                        String pkg_name = defaultCursor.getString(defaultCursor.getColumnIndex("pkg_name"));
                        int app_type_id = defaultCursor.getInt(defaultCursor.getColumnIndex("app_type_id"));
                        int is_key_app = defaultCursor.getInt(defaultCursor.getColumnIndex("is_key_app"));
                        int allow_self_start = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_self_start"));
                        int allow_deep_sleep = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_deep_sleep"));
                        int allow_timing_wakeup = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_timing_wakeup"));
                        int xhhx = defaultCursor.getInt(defaultCursor.getColumnIndex("xhhx"));
                        if (is_key_app>0) {
                            break;
                        }
                        // pkg_name is taken from the lookup row, while allow_killed stays 0
                        // whatever the lookup says.
                        contentValues.put("pkg_name", pkg_name);
                        contentValues.put("allow_killed", EXPLICIT_CLOSE);
                        contentValues.put("app_type_id", app_type_id);
                        contentValues.put("allow_self_start", allow_self_start);
                        contentValues.put("allow_deep_sleep", allow_deep_sleep);
                        contentValues.put("allow_timing_wakeup", allow_timing_wakeup);
                        contentValues.put("xhhx", xhhx);
                        contentValues.put("is_modify", 1);
                        Log.d(TAG, "addWhiteApp, insert pkgname="+pkgname);
                        mContext.getContentResolver().insert(userUri, contentValues);
                    }
                } catch (Exception e) {
                    // Lookup or insert failures are logged and dropped, so userapps may be left
                    // partly updated or unchanged.
                    Log.e(TAG, "error5=" + e.toString());
                } finally {
                    if (defaultCursor != null) {
                        defaultCursor.close();
                    }
                }
            }
        } catch (Exception e1) {
            LogHelper.d(TAG + " addWhiteApp ,e1= " + e1.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    //去掉白名单
    public void removeWhiteApp(String pkgname) {
        // Same flow as addWhiteApp, but writes allow_killed 1 (EXPLICIT_OPEN) instead of 0. The
        // key-app skip, the copying of the other settings and is_modify 1 work the same way.
        Cursor cursor = null;
        ContentValues contentValues = new ContentValues();
        contentValues.put("pkg_name", pkgname);
        contentValues.put("allow_killed", EXPLICIT_OPEN);
        try {
            Log.d(TAG, "removeWhiteApp,pkgname="+pkgname);
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            String[] args = {pkgname};
            cursor = mContext.getContentResolver().query(userUri, null, "pkg_name"+"=?", args, null);
            if (cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) {
                int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
                if (is_key_app>0) {
                    return ;
                }
                contentValues.put("allow_self_start", cursor.getInt(cursor.getColumnIndex("allow_self_start")));
                contentValues.put("allow_deep_sleep", cursor.getInt(cursor.getColumnIndex("allow_deep_sleep")));
                contentValues.put("allow_timing_wakeup", cursor.getInt(cursor.getColumnIndex("allow_timing_wakeup")));
                contentValues.put("xhhx", cursor.getInt(cursor.getColumnIndex("xhhx")));
                contentValues.put("is_modify", 1);
                Log.d(TAG, "removeWhiteApp, update pkgname="+pkgname);
                // args holds the same package name that addWhiteApp passes as a new array, so the
                // filter matches the same rows.
                mContext.getContentResolver().update(userUri, contentValues, "pkg_name"+"=?", args);
            } else {
                Cursor defaultCursor = null;
                try {
                    Log.d(TAG, " 8 SettingContentProvider.CONTENT_URI_QUERY 8");
                    Uri lookupDefaultUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), pkgname);
                    defaultCursor = mContext.getContentResolver().query(lookupDefaultUri, null, null, null, null);
                    // If the lookup returns no rows, nothing is inserted and the package stays
                    // absent from userapps.
                    while (defaultCursor.moveToNext()) {
                        String pkg_name = defaultCursor.getString(defaultCursor.getColumnIndex("pkg_name"));
                        int app_type_id = defaultCursor.getInt(defaultCursor.getColumnIndex("app_type_id"));
                        int is_key_app = defaultCursor.getInt(defaultCursor.getColumnIndex("is_key_app"));
                        int allow_self_start = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_self_start"));
                        int allow_deep_sleep = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_deep_sleep"));
                        int allow_timing_wakeup = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_timing_wakeup"));
                        int xhhx = defaultCursor.getInt(defaultCursor.getColumnIndex("xhhx"));
                        if (is_key_app>0) {
                            break;
                        }
                        contentValues.put("pkg_name", pkg_name);
                        contentValues.put("allow_killed", EXPLICIT_OPEN);
                        contentValues.put("app_type_id", app_type_id);
                        contentValues.put("allow_self_start", allow_self_start);
                        contentValues.put("allow_deep_sleep", allow_deep_sleep);
                        contentValues.put("allow_timing_wakeup", allow_timing_wakeup);
                        contentValues.put("xhhx", xhhx);
                        contentValues.put("is_modify", 1);
                        Log.d(TAG, "removeWhiteApp, insert pkgname="+pkgname);
                        mContext.getContentResolver().insert(userUri, contentValues);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error5=" + e.toString());
                } finally {
                    if (defaultCursor != null) {
                        defaultCursor.close();
                    }
                }
            }
        } catch (Exception e1) {
            LogHelper.d(TAG + " removeWhiteApp ,e1= " + e1.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    // true if the user strategy marks the app as not allowed to be killed
    public boolean isInModifyWhiteApps(String pkgname) {
        // Narrower than isInWhiteApps: is_key_app is ignored and only an allow_killed of exactly 0
        // counts, so a default-derived 4 returns false. is_modify is read only for the log line.
        Log.d(TAG, "1 isInModifyWhiteApps,pkgname="+pkgname);
        Cursor cursor = null;
        // As in isInWhiteApps, the service's own package returns true before any query.
        if (TextUtils.equals(mContext.getApplicationContext().getPackageName(),pkgname)) {
            return true;
        }
        try {
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            String[] args = {pkgname};
            cursor = mContext.getContentResolver().query(userUri, null, "pkg_name"+"=?", args, null);
            if (cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) {
                int allow_killed = cursor.getInt(cursor.getColumnIndex("allow_killed"));
                int is_modify = cursor.getInt(cursor.getColumnIndex("is_modify"));
                Log.d(TAG, " 3 isInModifyWhiteApps,allow_killed="+allow_killed+",is_modify="+is_modify+",pkg="+pkgname);
                if (allow_killed == EXPLICIT_CLOSE ) {
                    Log.d(TAG, " 4 isInModifyWhiteApps,return true,pkg="+pkgname);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "5 isInModifyWhiteApps error3=" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, " 6 isInModifyWhiteApps, return false");
        return false;
    }
    
    // 添加或者删除白名单 
    public void updateUserStrategy(String pkgname, int value) {
        // Writes any allow_killed value through the same update-or-seed flow. For example, value 0
        // acts like addWhiteApp and value 1 like removeWhiteApp. Key apps are refused with an
        // error log, and each write sets is_modify to 1.
        Cursor cursor = null;
        Log.d(TAG, "updateUserStrategy,pkgname="+pkgname+",value="+value);
        try {
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            String[] args = {pkgname};
            cursor = mContext.getContentResolver().query(userUri, null, "pkg_name"+"=?", args, null);
            if (cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) {
                // Only the first matching row is checked for the key-app flag and used as the
                // source of the copied settings.
                int is_key_app = cursor.getInt(cursor.getColumnIndex("is_key_app"));
                if (is_key_app>0) {
                    LogHelper.e("updateUserStrategy error is_key_app="+is_key_app);
                    return ;
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("pkg_name", pkgname);
                    contentValues.put("allow_killed", value);
                    contentValues.put("allow_self_start", cursor.getInt(cursor.getColumnIndex("allow_self_start")));
                    contentValues.put("allow_deep_sleep", cursor.getInt(cursor.getColumnIndex("allow_deep_sleep")));
                    contentValues.put("allow_timing_wakeup", cursor.getInt(cursor.getColumnIndex("allow_timing_wakeup")));
                    contentValues.put("xhhx", cursor.getInt(cursor.getColumnIndex("xhhx")));
                    contentValues.put("is_modify", 1);
                    Log.d(TAG, "updateUserStrategy, update pkgname="+pkgname);
                    mContext.getContentResolver().update(userUri, contentValues, "pkg_name"+"=?", new String[] { pkgname });
                }
                
            } else {
                Cursor defaultCursor = null;
                try {
                    Log.d(TAG, " else updateUserStrategy 8");
                    Uri lookupDefaultUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), pkgname);
                    defaultCursor = mContext.getContentResolver().query(lookupDefaultUri, null, null, null, null);
                    while (defaultCursor.moveToNext()) {
                        // A fresh ContentValues for each row, so nothing from an earlier lookup
                        // row carries into the next insert.
                        ContentValues contentValues = new ContentValues();
                        String pkg_name = defaultCursor.getString(defaultCursor.getColumnIndex("pkg_name"));
                        int app_type_id = defaultCursor.getInt(defaultCursor.getColumnIndex("app_type_id"));
                        int is_key_app = defaultCursor.getInt(defaultCursor.getColumnIndex("is_key_app"));
                        int allow_self_start = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_self_start"));
                        int allow_deep_sleep = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_deep_sleep"));
                        int allow_timing_wakeup = defaultCursor.getInt(defaultCursor.getColumnIndex("allow_timing_wakeup"));
                        int xhhx = defaultCursor.getInt(defaultCursor.getColumnIndex("xhhx"));
                        if (is_key_app>0) {
                            LogHelper.e(" 11 updateUserStrategy error is_key_app="+is_key_app);
                            break;
                        }
                        contentValues.put("pkg_name", pkg_name);
                        contentValues.put("allow_killed", value);
                        contentValues.put("app_type_id", app_type_id);
                        contentValues.put("allow_self_start", allow_self_start);
                        contentValues.put("allow_deep_sleep", allow_deep_sleep);
                        contentValues.put("allow_timing_wakeup", allow_timing_wakeup);
                        contentValues.put("xhhx", xhhx);
                        contentValues.put("is_modify", 1);
                        LogHelper.d("updateUserStrategy, insert pkgname="+pkgname);
                        mContext.getContentResolver().insert(userUri, contentValues);
                    }
                } catch (Exception e) {
                    LogHelper.trace(e);
                } finally {
                    if (defaultCursor != null) {
                        defaultCursor.close();
                    }
                }
            }
        } catch (Exception e1) {
            LogHelper.trace(e1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Replaces the package's userapps rows with exactly the given values by deleting and then
     * inserting. Nothing is merged, so columns absent from contentValues are not kept. If the
     * insert fails after the delete, the package has no row, and the exception is only traced.
     * contentValues must contain pkg_name.
     */
    public void forceUpdateUserStrategy(ContentValues contentValues){
        String pkgname = contentValues.getAsString("pkg_name");
        Log.d(TAG, "forceUpdateUserStrategy,pkgname="+pkgname);
        Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
        try {
            String where = "pkg_name" + "=?";
            String[] selectionArgs = {pkgname};
            mContext.getContentResolver().delete(userUri, where,selectionArgs);
            mContext.getContentResolver().insert(userUri, contentValues);
        } catch (Exception e) {
            LogHelper.trace(e);
        }
    }
    /**
     * Replaces the package's app_info row through the speedup provider. Only when isForce is set
     * is allow_killed then mirrored into userapps: 1 calls removeWhiteApp, 0 calls addWhiteApp,
     * and other values change nothing there.
     */
    public void updateAppInfoRecord(ContentValues contentValues, boolean isForce){
        String pkgname = contentValues.getAsString("pkg_name");
        Uri lookupUri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/app_info/");
        Log.d(TAG, "updateAppInfoRecord, pkgname="+pkgname);
        String where = "pkg_name" + "=?";
        String[] selectionArgs = {pkgname};
        mContext.getContentResolver().delete(lookupUri, where,selectionArgs);
        mContext.getContentResolver().insert(lookupUri, contentValues);
        // contentValues must hold allow_killed. Without it the unboxing throws, after the app_info
        // delete and insert have already happened.
        int allow_killed = (int)contentValues.getAsInteger("allow_killed");
        if (isForce){
            if (allow_killed == EXPLICIT_OPEN) {
                removeWhiteApp(pkgname);
            } else if (allow_killed == EXPLICIT_CLOSE) {
                addWhiteApp(pkgname);
            }
        }
    }
    /**
     * Replaces the types_info row of one app_type_id by deleting and then inserting. The where
     * clause is built from the int, for example app_type_id='12'; contentValues must contain
     * app_type_id.
     */
    public void updateTypeInfoRecord(ContentValues contentValues){
        int app_type_id = (int)contentValues.getAsInteger("app_type_id");
        Uri lookupUri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/types_info/");
        String where = "app_type_id" + "='"+app_type_id+"'";
        mContext.getContentResolver().delete(lookupUri, where,null);
        mContext.getContentResolver().insert(lookupUri, contentValues);
    }
   
    /**
     * Picks the provider table by name, accepting only the three BROAD_CHANGE_* values for
     * auto_launch_action, black_service and load_flag. It then replaces the package's row there by
     * deleting and inserting, and any other name returns without touching anything.
     */
    public void updateXhhxTable(ContentValues contentValues, String name) {
        String pkgname = contentValues.getAsString("pkg_name");
        Log.d(TAG, "updateXhhxTable,contentValues=" + contentValues +",name = " + name);
        
        Uri lookupUri  = null;
        if (TextUtils.equals(name, BROAD_CHANGE_AUTO_LAUNCH_ACTION)) {
            lookupUri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/auto_launch_action/");
        } else if (TextUtils.equals(name, BROAD_CHANGE_BLACK_SERVICE)){
            lookupUri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/black_service/");
        } else if (TextUtils.equals(name, BROAD_CHANGE_LOAD_FLAG)) {
            lookupUri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/load_flag/");
        } else {
            return;
        }
        
        String where = "pkg_name" + "=?";
        String[] selectionArgs = {pkgname};
        mContext.getContentResolver().delete(lookupUri, where,selectionArgs);
        mContext.getContentResolver().insert(lookupUri, contentValues);
    }
    
    /**
     * Reads the whole file into memory in 1024-byte chunks. It returns null when the file is
     * missing or a read fails, and the exception is only logged.
     */
    public static byte[] File2byte(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // read returns -1 at end of file; a pass can return fewer than 1024 bytes, so only n
            // bytes are copied each time.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "1 File2byte catch IOException:" + e);
        } catch (IOException e) {
            Log.e(TAG, "2 File2byte catch IOException:" + e);
        }
        return buffer;
    }
    
    
    /**
     * Nothing happens unless suffix is non-empty, file is non-null and updateLocalVersion(code)
     * returns true. Then an xml file is parsed by WhiteListChangeXmlParse, a suffix starting with
     * db is imported through initiFeatureDBFromNet, and a zip suffix is only logged. mPollService
     * must exist, which holds whenever the poller itself delivers the call.
     */
    @Override
    public void onResult(int code, String suffix, File file) {
        LogHelper.d("onResult,version from net,code =" + String.valueOf(code) + ",suffix=" + suffix);
        if (!TextUtils.isEmpty(suffix) && (null != file)) {
            // This runs before the file's existence is checked, so the local version can advance
            // even when no file is read.
            if (mPollService.updateLocalVersion(code)) {
                LogHelper.d("onResult,version from net,,file=" + file.getPath() + ",file.exist=" + file.exists());
                if (file.exists()) {
                    if (TextUtils.equals(suffix, "xml")) {
                        // The bytes are read only for the log line; the parser works from the file
                        // path.
                        byte[] data = File2byte(file.getPath());
                        LogHelper.d("onResult: " + Arrays.toString(data));
                        WhiteListChangeXmlParse.parseXml(file.getPath());
                    } else if (suffix.startsWith("db")) {
                        LogHelper.d("onResult, update whole db from net");
                        initiFeatureDBFromNet(file);
                    } else if (suffix.startsWith("zip")) {
                        LogHelper.d("onResult, update whole zip db from net");
                    }
                } else {
                    LogHelper.d("data is null");
                }
            }
        }
    }
    /**
     * Imports a downloaded database, refreshes the default-derived userapps rows, replays forced
     * allow_killed changes newer than the stored id, and broadcasts with init type 1. The temp
     * file is deleted on every path. If opening it fails, the method returns early with no reset
     * and no broadcast.
     */
    private void initiFeatureDBFromNet(File tempFile) {
        SQLiteDatabase db = null;
        LogHelper.d(TAG + " 0  initiFeatureDBFromNet,db tempFile is: " + tempFile);
        int version = 1, new_version = 1;
        int oldid = -1;
        int  newId = -1;
        boolean isForceUpdate = false;
        new_version = HeartyServiceApp.getDefault().getResources().getInteger(R.integer.stratigy_db_version);
        try {
            LogHelper.d(TAG + " 1  initiFeatureDBFromNet  ,tempFile exist="+tempFile.exists() + ",canRead=" + tempFile.canRead());
            try {
                String path = tempFile.getPath();
                db = SQLiteDatabase.openDatabase(path, null, 0);
                version = db.getVersion();
                LogHelper.d(TAG + " 2 initiFeatureDBFromNet   file1 cur version " + version + " < new version " + new_version);
                // Imports only when the downloaded version is above the resource version. For
                // example, downloaded 9 against resource 8 imports; 8 against 8 skips the import,
                // but the steps below still run.
                if (new_version < version) {
                    mDBHelper.exportedFromOldDb(db);
                }
                LogHelper.d(TAG + " 3 initiFeatureDBFromNet  ");
            } catch (Exception e) {
                LogHelper.e(TAG + " 4 initiFeatureDBFromNet 21 db file error:" + e);
                // The early return still passes through the finally block, which closes the
                // database.
                tempFile.delete();
                return ;
            } finally{
                if (db != null) {
                    db.close();
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                    LogHelper.d(TAG + " 5 initiFeatureDBFromNet ,file1.exist= " + tempFile.exists());
                }
            }
        } catch (Exception e1) {
            LogHelper.d(TAG + " 5 Exception ,e= "+e1.toString());
        }
        LogHelper.d(TAG + " 6 initiFeatureDBFromNet resetAllDefault,new_version="+new_version);
        // Runs even when nothing was imported, so the is_modify 0 rows are rewritten from the
        // current lookup data either way.
        resetAllDefault(RESTORE_DEFAULT_STRATEGY);
        
        Cursor appinfo_modify_cursor = null;
        Cursor whitelistCursor = null;
        try {
            // oldid is the highest app_info_modify _id handled before, 0 if none. Only rows with a
            // larger _id are read, newest first.
            oldid = SettingUtils.getIntSetting(mContext, FORCE_UPDATE_APPINFO, 0);
            newId = oldid;
            LogHelper.d(TAG + " 7 initiFeatureDBFromNet oldid=" + oldid);
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.speedup.provider/app_info_modify/");
            appinfo_modify_cursor = mContext.getContentResolver().query(userUri, null, "_id"+">" + oldid, null, "_id" + " desc");
            String pkglist = "";
            LogHelper.d(TAG + " 8 initiFeatureDBFromNet appinfo_modify_cursor.count=" + appinfo_modify_cursor.getCount());
            while (appinfo_modify_cursor.moveToNext()) {
                int currentid = appinfo_modify_cursor.getInt(appinfo_modify_cursor.getColumnIndex("_id"));
                String pkg_name = appinfo_modify_cursor.getString(appinfo_modify_cursor.getColumnIndex("pkg_name"));
                int allow_killed = appinfo_modify_cursor.getInt(appinfo_modify_cursor.getColumnIndex("allow_killed"));
                LogHelper.d(TAG + " 9 initiFeatureDBFromNet pkg_name=" + pkg_name+",allow_killed="+allow_killed);
                // Tracks the largest _id seen; for example oldid 5 with rows 8, 7 and 6 ends with
                // newId 8.
                if (newId < currentid) {
                    newId = currentid;
                }
              // Only rows with allow_killed 1 join the lookup list, but every row still counts
              // toward newId.
              if (allow_killed == EXPLICIT_OPEN) {
                  pkglist += pkg_name + ","; 
              } 
            }
            // Drops the trailing comma, so "a,b," becomes "a,b".
            if(pkglist.endsWith(",")){
                pkglist = pkglist.substring(0, pkglist.length() - 1);
            }
            if (!TextUtils.isEmpty(pkglist)) {
                LogHelper.d(TAG + ", 10 pkglist = " + pkglist);
                Log.d(TAG, " SettingContentProvider.CONTENT_URI_QUERY 10 ");
                // All names go into one path segment, so the lookup is a single batch query.
                Uri lookupDefaultUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), pkglist);
                whitelistCursor = mContext.getContentResolver().query(lookupDefaultUri, null, null, null, null);
                while (whitelistCursor.moveToNext()) {
                    String pkg_name = whitelistCursor.getString(whitelistCursor.getColumnIndex("pkg_name"));
                    int allow_killed = whitelistCursor.getInt(whitelistCursor.getColumnIndex("allow_killed"));
                    int is_key_app = whitelistCursor.getInt(whitelistCursor.getColumnIndex("is_key_app"));
                    LogHelper.d(TAG + ",11 force update "+" pkgname ="+pkg_name+",allow_killed="+allow_killed+",is_key_app="+is_key_app);
                    // The current lookup values decide the action, not the modify rows. Key apps
                    // are skipped; allow_killed 1 removes and 0 adds the whitelist entry.
                    if (is_key_app == 0) {     
                        if (allow_killed == EXPLICIT_OPEN) {
                          removeWhiteApp(pkg_name);
                      } else if (allow_killed == EXPLICIT_CLOSE) {
                          addWhiteApp(pkg_name);
                      }
                    }
                }
                
            }
            LogHelper.d(TAG + "12  initiFeatureDBFromNet newId=" + newId + ",oldid=" + oldid);
            // The stored id only moves forward. When it does, the broadcast carries the
            // force-update flag with both ids.
            if (newId > oldid) {
                isForceUpdate = true;
                SettingUtils.putIntSetting(mContext, FORCE_UPDATE_APPINFO, newId);
            }
        } catch (Exception e) {
            // The new id is saved last in the try block, so a failure before it leaves the setting
            // unchanged and the same rows are considered again on the next import.
            LogHelper.d(TAG + "13  initiFeatureDBFromNet error=" +e);
        } finally{
            if(appinfo_modify_cursor!=null){
                appinfo_modify_cursor.close();
            }
            if (whitelistCursor != null) {
                whitelistCursor.close();
            }
        }
        
        LogHelper.d(TAG + " 14 initiFeatureDBFromNet  end force update allow_killed");
        LogHelper.d(TAG + " 15 initiFeatureDBFromNet sendDBChangeBroadcast,new_version="+new_version);
        // Reached whenever the downloaded file opened without error, whether or not any forced
        // change was found.
        sendDBChangeBroadcast(true,false,false,false,false, 1,isForceUpdate,oldid,newId);
        LogHelper.d(TAG + " 16 initiFeatureDBFromNet sendDBChangeBroadcast,new_version="+new_version);
    }
    
    /**
     * Rebuilds the userapps rows whose is_modify equals type from whitelist_lookup. It collects
     * their package names, looks them all up in one query, and writes each result back with
     * is_modify kept at type. If no row has that is_modify value it returns at once. If the lookup
     * finds nothing, every is_modify 0 row is deleted whatever type is.
     */
    public void resetAllDefault(int type) {
        Log.d(TAG, "resetAllDefault 0,type=" + type);
        Cursor modify_apps_cursor = null;
        String pkgname = "";
        String pkglist = "";
        ArrayList<String> updateList = new ArrayList<String>();
        try {
            Uri userUri = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
            String[] projection = new String[] {"pkg_name"};
            // Only pkg_name is projected; type is an int, so the selection reads for example
            // is_modify=1.
            modify_apps_cursor = mContext.getContentResolver().query(userUri, projection, "is_modify"+"="+type, null, null);
            if (modify_apps_cursor != null) {
                LogHelper.d(TAG + ", resetAllDefault 0,modify_apps_cursor.count=" + modify_apps_cursor.getCount());
                while (modify_apps_cursor.moveToNext()) {
                    pkgname = modify_apps_cursor.getString(modify_apps_cursor.getColumnIndex("pkg_name"));
                    pkglist += pkgname + ",";
                    updateList.add(pkgname);
                }
                if (pkglist.endsWith(",")) {
                    pkglist = pkglist.substring(0,pkglist.length()-1);
                }
            }
            LogHelper.d(TAG + ", resetAllDefault 1,pkglist=" + pkglist);
            // This return is inside the try, so the finally still closes the cursor. If the query
            // throws before this check, pkglist may be empty or partial and the lookup below still
            // runs.
            if (TextUtils.isEmpty(pkglist)) {
                LogHelper.d(TAG + " don't need update default strategy!!");
                return;
            }
        } catch (Exception e1) {
            LogHelper.d(TAG + " resetAllDefault ,e= " + e1.toString());
        } finally {
            if (modify_apps_cursor != null) {
                modify_apps_cursor.close();
            }
        }
        
        Log.d(TAG, " SettingContentProvider.CONTENT_URI_QUERY 11 ");
        Uri lookupDefaultUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), pkglist);
        Cursor newcursor = null;
        try {
            newcursor = mContext.getContentResolver().query(lookupDefaultUri, null, null, null, null);
            Log.d(TAG, "resetAllDefault 2,modify_apps_cursor.count=" + newcursor.getCount());
            if (newcursor.getCount() > 0) {
                while (newcursor.moveToNext()) {
                    String pkg_name = newcursor.getString(newcursor.getColumnIndex("pkg_name"));
                    int is_key_app = newcursor.getInt(newcursor.getColumnIndex("is_key_app"));
                    int app_type_id = newcursor.getInt(newcursor.getColumnIndex("app_type_id"));
                    int allow_self_start = newcursor.getInt(newcursor.getColumnIndex("allow_self_start"));
                    int allow_killed = newcursor.getInt(newcursor.getColumnIndex("allow_killed"));
                    int allow_deep_sleep = newcursor.getInt(newcursor.getColumnIndex("allow_deep_sleep"));
                    int allow_timing_wakeup = newcursor.getInt(newcursor.getColumnIndex("allow_timing_wakeup"));
                    int xhhx = newcursor.getInt(newcursor.getColumnIndex("xhhx"));
                    // 0 is stored as 4 and 1 as 5, and other values stay as they are.
                    // isInWhiteApps treats 4 like 0, while isInModifyWhiteApps does not.
                    if (allow_killed == EXPLICIT_CLOSE) {
                        allow_killed = 4;
                    } else if (allow_killed == EXPLICIT_OPEN) {
                        allow_killed = 5;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("pkg_name", pkg_name);
                    contentValues.put("is_key_app", is_key_app);
                    contentValues.put("app_type_id", app_type_id);
                    contentValues.put("allow_self_start", allow_self_start);
                    contentValues.put("allow_killed", allow_killed);
                    contentValues.put("allow_deep_sleep", allow_deep_sleep);
                    contentValues.put("allow_timing_wakeup", allow_timing_wakeup);
                    contentValues.put("xhhx", xhhx);
                    contentValues.put("is_modify", type);
                    Log.d(TAG, "resetAllDefault, update old pkg = " + pkg_name+",is_key_app="+is_key_app+",app_type_id="+app_type_id+",allow_self_start="+allow_self_start+",allow_killed="+allow_killed+ ",allow_deep_sleep="+allow_deep_sleep+",allow_timing_wakeup="+allow_timing_wakeup+",xhhx="+xhhx+",type="+type);
                    Uri userUri1 = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                    // Names collected above are updated in place; a lookup row with any other name
                    // is inserted as a new row.
                    if (updateList.contains(pkg_name)) {
                       Log.d(TAG, "resetAllDefault, update old pkg = " + pkg_name);
                       mContext.getContentResolver().update(userUri1, contentValues, "pkg_name"+"=?", new String[] { pkg_name });
                    } else {
                       Log.d(TAG, "resetAllDefault, insert new pkg = " + pkg_name);
                       mContext.getContentResolver().insert(userUri1, contentValues);
                    }
                   
                }
            } else {
                // An empty lookup deletes every default row (is_modify 0), even when type is 1.
                Log.i(TAG, "resetAllDefault fail, delete all default record.");
                Uri userUri2 = Uri.parse("content://com.talletia.heartyservice.user_strategy/userapps/");
                mContext.getContentResolver().delete(userUri2, "is_modify" + "=0", null);
            }
            
        } catch (Exception e) {
            LogHelper.d(TAG + " resetAllDefault ,e11= " + e.toString());
        } finally {
            if (newcursor != null) {
                newcursor.close();
            }
        }
        
    }
    
    /**
     * Stops polling under the same gate that started it, then closes and drops the helper. init
     * does not run again on this instance, so the helper-based methods have no helper afterwards.
     */
    public void onDestroy(){
        if (!XmlParseUtils.isSecurityTestVersion() || SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), 
                "user_enter", false)) {
            if (mPollService != null) {
                mPollService.stopPoll();
            }
        }
        // a process that never read the strategy database has none open
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
    }
    
    public void resetUserWhiteList() {
        // Same statement init runs at startup, so the table is empty afterwards; needs mDBHelper.
        mDBHelper.exec_sql("delete from default_whitelist;");
    }
    
    /**
     * The insert, delete, update and query wrappers below pass straight to StratigyDBHelper and
     * each needs the mDBHelper created by init.
     */
    public void insert(String table, ContentValues values) {
        mDBHelper.insert(table, null, values);
    }
    
    public void delete(String table, String where, String[] whereArgs) {
        mDBHelper.delete(table, where, whereArgs);
    }
    
    
    public void update(String table, ContentValues values, String where, String[] whereArgs) {
        mDBHelper.update(table, values, where, whereArgs);
    }
    
    /**
     * Returns the helper's cursor unchanged; the caller must close it.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selections) {
        return mDBHelper.query(table, columns, selection, selections);
    }
    
    /**
     * Six-argument form: always sends isForceUpdate false and no id extras. initiFeatureDB uses it
     * with init type 0 after a rebuild.
     */
    public void sendDBChangeBroadcast(boolean changed_all, boolean auto_launch_action, boolean black_service, boolean load_flag, boolean app_info, int init_type) {
        Intent intent = new Intent(ACTION_BROAD_DB_CHANGE);
        intent.putExtra(BROAD_CHANGE_ALL, changed_all);
        intent.putExtra(BROAD_CHANGE_AUTO_LAUNCH_ACTION, auto_launch_action);
        intent.putExtra(BROAD_CHANGE_BLACK_SERVICE, black_service);
        intent.putExtra(BROAD_CHANGE_LOAD_FLAG, load_flag);
        intent.putExtra(BROAD_CHANGE_APP_INFO, app_info);
        intent.putExtra(BROAD_INIT_TYPE, init_type);
        intent.putExtra(BROAD_IS_FORCE_UPDATE, false);
        // Sent through the application context, so sending does not depend on any activity or
        // service being alive.
        HeartyServiceApp.getDefault().sendBroadcast(intent);
        Log.d(TAG, "sendDBChangeBroadcast,all="+changed_all+",auto_launch_action="+auto_launch_action+",black_service="+black_service
                +",load_flag="+load_flag+",app_info="+app_info+",initType="+init_type);
    }
    /**
     * Nine-argument form: adds old_id and new_id only when isForceUpate is true, though the log
     * line prints both ids either way.
     */
    public void sendDBChangeBroadcast(boolean changed_all, boolean auto_launch_action, boolean black_service, boolean load_flag, boolean app_info, int init_type,boolean isForceUpate,int oldId,int newId) {
        Intent intent = new Intent(ACTION_BROAD_DB_CHANGE);
        intent.putExtra(BROAD_CHANGE_ALL, changed_all);
        intent.putExtra(BROAD_CHANGE_AUTO_LAUNCH_ACTION, auto_launch_action);
        intent.putExtra(BROAD_CHANGE_BLACK_SERVICE, black_service);
        intent.putExtra(BROAD_CHANGE_LOAD_FLAG, load_flag);
        intent.putExtra(BROAD_CHANGE_APP_INFO, app_info);
        intent.putExtra(BROAD_INIT_TYPE, init_type);
        if (isForceUpate) {
            intent.putExtra(BROAD_IS_FORCE_UPDATE, isForceUpate);
            intent.putExtra(BROAD_OLD_ID, oldId);
            intent.putExtra(BROAD_NEW_ID, newId);
        } else {
            intent.putExtra(BROAD_IS_FORCE_UPDATE, false);
        }
        HeartyServiceApp.getDefault().sendBroadcast(intent);
        Log.d(TAG, "sendDBChangeBroadcast,all="+changed_all+",auto_launch_action="+auto_launch_action+",black_service="+black_service
                +",load_flag="+load_flag+",app_info="+app_info+",initType="+init_type+",oldId="+oldId+",newId="+newId);
    }
    
    /**
     * Runs a complete SQL string, for example a formatted SQL_*_STATUS template; needs mDBHelper,
     * and the caller closes the cursor.
     */
    public Cursor query_status(String sql) {
        return mDBHelper.query(sql);
    }
    
    /**
     * Plain in-memory flags: each setter replaces the value seen by the matching getter, and
     * nothing is stored or broadcast.
     */
    public void setGPSStatus(boolean status){
        gpsStatus = status;
    }
    public boolean getGPSStatus(){
        return gpsStatus;
    }
    public boolean isCalling(){
        // Each read is logged.
        LogHelper.i("isCalling=" + isCalling);
        return isCalling;
    }
    public void setIsCalling(boolean isCalling){
        this.isCalling = isCalling;
    }
}
